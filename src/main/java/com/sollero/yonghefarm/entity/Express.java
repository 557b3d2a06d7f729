/*
 * Holds one delivery company record as public fields: title, website, sort order, remark, code,
 * lock flag and an integer fee.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class Express implements Serializable {

	private static final long serialVersionUID = -2129618106049143946L;
	
	public int id;
	public String title;
	public String website;
	public int sort_id;
	public String remark;

	public String express_code;
	public int is_lock;
	public int express_fee;
	
}
