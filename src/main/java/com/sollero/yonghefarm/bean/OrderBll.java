/*
 * Parses order data from JSON into Orders objects, each holding a list of OrderGoods built from
 * its nested order_goods array, and separately parses a bare array of goods entries. The two
 * methods read the same thirteen goods keys, so a change to the goods format must be made in both
 * loops. Elements are processed in array order, and any missing key throws and drops the whole
 * result.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.OrderGoods;
import com.sollero.yonghefarm.entity.Orders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBll {
	/**
	 * 获取列表
	 */
		public static List<Orders> getJSONlist(JSONArray arrayResults) throws Exception{
			List<Orders> orgList = new ArrayList<>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;
				JSONObject jsonObj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
				Orders model=new Orders();
				model.id = jsonObj.getInt("id");
				model.add_time_str = jsonObj.getString("add_time_str");
				model.status_desc = jsonObj.getString("status_desc");
				model.status =  jsonObj.getInt("status");
				model.payment_status =  jsonObj.getInt("payment_status");
				model.express_status =  jsonObj.getInt("express_status");
				model.add_time =  jsonObj.getString("add_time");
				model.trade_no =  jsonObj.getString("trade_no");
				model.order_no =  jsonObj.getString("order_no");
				// order_amount is read as a double, so amounts keep their fractional part; for
				// example, 12.5 stays 12.5.
				model.order_amount =  jsonObj.getDouble("order_amount");
				model.user_id =  jsonObj.getInt("user_id");
				model.order_type =  jsonObj.getInt("order_type");
				model.order_quantity =  jsonObj.getInt("order_quantity");
				// The goods array is fetched before the address fields but is only walked after
				// them, so a missing order_goods key throws here before any address key is
				// checked.
				JSONArray goods= jsonObj.getJSONArray("order_goods"); 
				model.accept_name = jsonObj.getString("accept_name");
				model.mobile = jsonObj.getString("mobile");
				model.area = jsonObj.getString("area");
				model.address = jsonObj.getString("address");
				// A fresh list per order keeps each order's goods separate, so the goods of one
				// element never appear on another order.
				List<OrderGoods> goodsList = new ArrayList<OrderGoods>();
				for(int j=0;j<goods.length();j++){
					JSONObject jsonGoods = goods.getJSONObject(j);
					OrderGoods og = new OrderGoods();
					og.id = jsonGoods.getInt("id");
					og.goods_title = jsonGoods.getString("goods_title");
					og.img_url = jsonGoods.getString("img_url");
					og.article_id =  jsonGoods.getInt("article_id");
					og.spec_text = jsonGoods.getString("spec_text");
					og.quantity = jsonGoods.getInt("quantity");
					og.goods_no = jsonGoods.getString("goods_no");
					og.goods_price = jsonGoods.getDouble("goods_price");
					og.order_id =  jsonGoods.getInt("order_id");
					og.real_price = jsonGoods.getDouble("real_price");
					og.good_type = jsonGoods.getInt("good_type");
					og.point = jsonGoods.getInt("point");
					og.batch_id = jsonGoods.getInt("batch_id");
					goodsList.add(og);
				}
				model.order_goods = goodsList;
				orgList.add(model);
			}
			return orgList;
		}
		
		/**
		 * Takes a flat array whose elements are goods entries themselves, unlike getJSONlist,
		 * where they sit under order_goods inside each order.
		 */
		public static List<OrderGoods> getGoodsList(JSONArray arrayResults) throws Exception{
			List<OrderGoods> goodList = new ArrayList<>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;
				JSONObject jsonObj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
					OrderGoods goods=new OrderGoods();
					goods.id = jsonObj.getInt("id");
					goods.goods_title=jsonObj.getString("goods_title");
					goods.img_url=jsonObj.getString("img_url");
					goods.article_id=jsonObj.getInt("article_id");
					goods.spec_text=jsonObj.getString("spec_text");
					goods.quantity=jsonObj.getInt("quantity");
					goods.goods_no=jsonObj.getString("goods_no");
					goods.goods_price=jsonObj.getDouble("goods_price");
					goods.order_id=jsonObj.getInt("order_id");
					goods.real_price=jsonObj.getDouble("real_price");
					goods.good_type=jsonObj.getInt("good_type");
					goods.point=jsonObj.getInt("point");
					goods.batch_id=jsonObj.getInt("batch_id");
					goodList.add(goods);
			}
			return goodList;
		}
}
