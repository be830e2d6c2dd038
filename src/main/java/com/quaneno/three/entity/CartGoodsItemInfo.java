package com.quaneno.three.entity;

/**
 * [购物车商品项目类]
 *
 */
public class CartGoodsItemInfo {

    public String id; 				// 购物车商品编号
    /**
     * Commented as unique per item. This is unlike id, which numbers the cart entry.
     */
    public String key; 				// 商品KEY 唯一值
    public String product_id;
    public String name; 			// 商品名称
    public String thumb; 			// 商品图片
    public String spec_text; 		// 规格文本
    public String promotion_name;	// 促销名称
    public double shop_price; 		// 商品价格
    public double total_price; 		// 合计价格
    public int goods_num; 			// 商品数量

    /**
     * Local selection flag that starts selected. It is not part of the server fields.
     */
    public boolean isSelected = true;
}
