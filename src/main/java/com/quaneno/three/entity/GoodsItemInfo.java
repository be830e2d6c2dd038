/*
 * Minimal goods reference with goods id, product id and thumbnail, used by OrderItemInfo.
 */
package com.quaneno.three.entity;

public class GoodsItemInfo {

    public String goods_id;
    public String product_id;
    public String thumb;
}
