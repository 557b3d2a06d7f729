/*
 * Holds the user's profile, token and four order counters as public fields. Like Payment, it has
 * no explicit serialVersionUID.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class User implements Serializable {
	public int id;
	public int user_id;
	public int group_id;
	public String user_name;
	public String nick_name;
	public String mobile;
	public String avatar;
	public String sex;
	public String user_token;

	// 待付款／待评价／待配送／待收货
	public int need_pay;
	public int need_reviews;
	public int need_express;
	public int need_take;
	

}
