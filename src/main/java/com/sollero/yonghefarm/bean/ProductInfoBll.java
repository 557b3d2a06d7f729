/*
 * Reads a JSON array of product entries into ProductInfo objects, one per element and in the same
 * order, filling listing fields such as titles, image, stock and prices.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoBll {
	/**
	 * 获取列表
	 */
		public static List<ProductInfo> getJSONlist(JSONArray arrayResults) throws Exception{
			List<ProductInfo> orgList = new ArrayList<>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;
				JSONObject jsonObj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
				ProductInfo model=new ProductInfo();
				model.id = jsonObj.getInt("id");
				model.title = jsonObj.getString("title");
				model.link_url = jsonObj.getString("link_url");
				model.img_url = jsonObj.getString("img_url");
				model.row_number = jsonObj.getInt("row_number");
				model.zhaiyao = jsonObj.getString("zhaiyao");
				model.click = jsonObj.getInt("click");
				model.add_time =jsonObj.getString("add_time");
				model.sub_title =jsonObj.getString("sub_title");
				model.goods_no =jsonObj.getString("goods_no");
				model.stock_quantity =jsonObj.getInt("stock_quantity");
				// Prices are read as doubles, while point is read as an int.
				model.market_price =jsonObj.getDouble("market_price");
				model.sell_price =jsonObj.getDouble("sell_price");
				model.point =jsonObj.getInt("point");
				orgList.add(model);				
			}
			return orgList;
		}
}
