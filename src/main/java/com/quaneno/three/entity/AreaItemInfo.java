/*
 * Holds one row of t_area. Its toString returns only the area name.
 */
package com.quaneno.three.entity;

/**
 * [地区信息类]
 *
 */
public class AreaItemInfo {

	public String area_id; 		// 地区编号
	public String parent_id; 	// 父编号
	public String area_name;	// 地区名称
	public String sort; 		// 排序

	@Override
	public String toString() {
		return area_name;
	}
}
