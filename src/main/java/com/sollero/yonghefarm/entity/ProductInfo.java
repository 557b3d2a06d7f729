/*
 * Holds one product as public fields: category and parent ids, titles, goods number, market and
 * sell prices, points, stock, time strings, sort order, clicks, status, main image, batch and
 * current quantity, with its images as a list of ProductAlbums.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int row_number;
	public int parent_id;
	public int category_id;
	public String title;
	public String sub_title;
	public String goods_no;
	public double market_price;
	public double sell_price;
	public int point;
	public int stock_quantity;
	public String add_time;
	public String start_time;
	public String end_time;
	public int num;
	public int sort_id;
	public int click;
	public int status;
	public String img_url;
	public List<ProductAlbums> albums;

	public String zhaiyao;
	public String link_url;
	public int batch_id;
	public int current_quantity;
}
