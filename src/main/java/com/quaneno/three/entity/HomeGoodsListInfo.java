/*
 * Pairs one category with its list of goods for the home page.
 */
package com.quaneno.three.entity;

import java.util.ArrayList;

/**
 * [首页商品清单类]
 */
public class HomeGoodsListInfo {

	public TypeInfo cate;
	public ArrayList<GoodsInfo> cate_goods;
}
