/*
 * Plain record of one category. Every field is held as a string, including grade, sort and status.
 */
package com.quaneno.three.entity;

/**
 * [分类信息类]
 * @category 分类信息实体类
 */
public class TypeInfo {

	public String id;
	public String parent_id;
	public String name;
	public String big_ico;
	public String small_ico;
	public String big_ico_link;
	public String keywords;
	public String descript;
	public String title;
	public String grade;
	public String sort;
	public String eng_tag;
	public String show_in_nav;
	public String status;
}
