/*
 * Plain record of a user profile: id, icon, nickname, sex and birthday.
 */
package com.quaneno.three.entity;

public class UserInfo {

	public String id;
	public String ico;
	public String nick_name;
	public int sex;
	public long birthday;
}
