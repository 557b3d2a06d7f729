/*
 * Holds one order as public fields: ids, order and trade numbers, amount, status codes, the
 * recipient's name, area, address and mobile, plus its lines as a list of OrderGoods.
 */
package com.sollero.yonghefarm.entity;

import java.io.Serializable;
import java.util.List;

public class Orders implements Serializable{

	private static final long serialVersionUID = -7178297533630420550L;
	public int id;
	public int user_id;
	public String order_no;
	public String trade_no;
	public double order_amount;
	public int status;
	public int payment_status;
	public String status_desc;
	public String accept_name;
	public String area;
	public String address;
	public String mobile;
	public List<OrderGoods> order_goods;
	public String add_time;
	public String add_time_str;
	
	public int express_status;
	public int order_type;
	public int order_quantity;

}
