/*
 * Converts a JSON array of category entries into ProductInfo objects, keeping only id, title,
 * link_url, img_url and parent_id.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCategoryBll {
	/**
	 * 产品目录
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
				model.parent_id = jsonObj.getInt("parent_id");
				orgList.add(model);
			}
			return orgList;
		}
}
