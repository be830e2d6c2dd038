/*
 * Plain record of public fields that describes one goods item and has no behaviour of its own. Its
 * fields match GoodsInfo one for one in name, type and order. Numbers start at zero and strings
 * start as null until they are set.
 */
package com.quaneno.three.entity;

/**
 * [商品信息类]
 * @category 商品信息实体类
 */
public class CopyOfGoodsInfo {

    public String id;
    public int status;
    public String name;
    public String brief;
    public String good_brief;
    public String thumb;
    public double shop_price;
    public double max_shop_price;
    public double min_shop_price;
    public double min_market_price;
    public double max_market_price;
    public int hits;
    public int sales_number;
    public int model;
    public String brand_id;
    public String cat_ids;
    public String keyword;
    public String url;
    public int warn_number;
    public String save_type;
    public String list_img;
    public String status_ext;
    public String product_id;
    public int goods_number;
    public double weight;
    public int sort;
    /**
     * Specs are held here as a raw string, not as a parsed structure.
     */
    public String spec_array; // 规格数组
    public String spec_str;
    public String prom_type;
    public String prom_id;
    /**
     * Product info is also a plain string, and this class does not parse it.
     */
    public String products_info; // 货品信息
    public String made_in;
    public int favorite;
    public int is_collect;
    public int give_integral;
}
