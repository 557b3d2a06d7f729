/*
 * Holds one line of an order as public fields: the article, title, number, spec, list price, real
 * price, quantity, points, image, type and batch id.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;

public class OrderGoods implements Serializable{
	
	private static final long serialVersionUID = -5502540825273589237L;
	public int id;
	public int order_id;
	public int article_id;
	public String goods_title;
	public String goods_no;
	public String spec_text;
	public double goods_price;
	public int quantity;
	public double real_price;
	public double user_amount;
	public int point;
	public String img_url;
	public int good_type;
	public int batch_id;

}
