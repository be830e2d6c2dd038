/*
 * Defines a generic key-value cache contract: store, look up, remove, list keys and clear.
 */
package com.quaneno.three.cache.memory;

import java.util.Collection;

public interface MenoryCacheAware<K,V> {
    boolean put(K key, V obj);

    V get(K key);

    void remove(K key);

    Collection<K> keys();

    void clear();
}
