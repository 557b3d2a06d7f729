/*
 * Holds one home-screen entry as public fields: title, image, click count, link, add time as a
 * string, and batch id.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class IndexInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String zhaiyao;
	public String img_url;
	public int click;
	public String link_url;
	public String add_time;
	public int batch_id;
}
