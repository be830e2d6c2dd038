/*
 * Plain record of one order's details: amounts, statuses, delivery address and line items.
 */
package com.quaneno.three.entity;

import java.util.List;

public class OrderDetailInfo {

    public String id;
    public String order_sn;
    public int order_status;
    public int current_step;
    public double real_amount;
    public double payable_amount;
    public double payable_freight;
    public double coupons;
    public double integral;
    public double balance_amount;
    public int pay_status;
    public String accept_name;
    public String province;
    public String city;
    public String area;
    public String address;
    public String mobile;
    public int is_comment;
    public String pay_code;
    public int pay_type;
    public int delivery_status;

    /**
     * This list holds the nested GoodsItemInfo declared below, not the top-level class of the same
     * name, which carries only ids and a thumbnail.
     */
    public List<GoodsItemInfo> _goods_info;

    /**
     * This is a non-static inner class, so creating one requires an enclosing OrderDetailInfo
     * instance.
     */
    public class GoodsItemInfo {

        public String order_id;
        public String goods_id;
        public String product_id;
        public String name;
        public String thumb;
        public String spec_text;
        public double shop_price;
        public int shop_number;
    }
}
