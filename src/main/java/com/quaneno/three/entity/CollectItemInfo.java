/*
 * Plain public-field record for one collect entry: product ids, name, thumbnail, spec text, two
 * prices and a count.
 */
package com.quaneno.three.entity;

/**
 * [收藏项目类]
 *
 */
public class CollectItemInfo {

    public String id;
    public String product_id;
    public String keyword;
    public String name;
    public String thumb;
    public String spec_str;
    public double min_shop_price;
    public double shop_price;
    public int goods_number;
}
