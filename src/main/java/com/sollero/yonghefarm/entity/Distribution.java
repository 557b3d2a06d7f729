/*
 * Holds one distribution listing as plain public fields: its text, image, clicks, status, start
 * and end time strings, product details, and the batch id, name and current quantity.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class Distribution implements Serializable {

	private static final long serialVersionUID = 2128963566894218277L;
	
	public int id;
	public String title;
	public String zhaiyao;
	public String img_url;
	public int click;
	public int status;
	public String start_time;
	public String end_time;
	
	public String origin;
	public String weight;
	public String storage;
	public String pro_package;
	public String shelflife;
	
	public int batch_id;
	public String batch_name;
	public int current_quantity;
}
