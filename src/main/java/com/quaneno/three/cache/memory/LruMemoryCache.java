/*
 * Image memory cache over android.util.LruCache. Each entry is weighed by its bitmap's byte count,
 * so the constructor's limit is a byte budget. Least recently used entries go first once the
 * budget is exceeded.
 */
package com.quaneno.three.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Collection;

/**
 * 按字节数限制大小的图片内存缓存，最久未用的先移除
 */
public class LruMemoryCache implements MenoryCacheAware<String, Bitmap> {

	private final LruCache<String, Bitmap> cache;

	public LruMemoryCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A single bitmap larger than the whole budget is evicted right after put.
				return value.getByteCount();
			}
		};
	}

	@Override
	public boolean put(String key, Bitmap obj) {
		// LruCache throws NullPointerException on a null key or value. Otherwise this reports
		// success every time.
		cache.put(key, obj);
		return true;
	}

	@Override
	public Bitmap get(String key) {
		return cache.get(key);
	}

	@Override
	public void remove(String key) {
		cache.remove(key);
	}

	@Override
	public Collection<String> keys() {
		// snapshot copies the map, so the returned keys do not change when the cache does. They
		// are ordered from least to most recently used.
		return cache.snapshot().keySet();
	}

	@Override
	public void clear() {
		cache.evictAll();
	}
}
