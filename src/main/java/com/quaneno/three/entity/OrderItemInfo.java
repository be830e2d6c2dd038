/*
 * Summary record of one order. Its goods list uses the top-level GoodsItemInfo, which carries ids
 * and a thumbnail.
 */
package com.quaneno.three.entity;

import java.util.List;

public class OrderItemInfo {

    public String id;
    public String order_sn;
    public int order_status;
    public int num;
    public double real_amount;
    public int pay_status;
    public int pay_type;
    public int delivery_status;
    public int is_comment;
    public String pay_code;

    public List<GoodsItemInfo> _goods_info;
}
