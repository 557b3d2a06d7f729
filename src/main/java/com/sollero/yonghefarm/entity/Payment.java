/*
 * Holds one payment method as public fields. It has no explicit serialVersionUID, so Java derives
 * one from the class shape.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class Payment implements Serializable {
	
	public int id;
	public String title;
	public String img_url;
	public int type;
	public int sort_id;
	public String remark;
	public int is_lock;
	public int poundage_amount;
	public int poundage_type;
	public String api_path;

	
}
