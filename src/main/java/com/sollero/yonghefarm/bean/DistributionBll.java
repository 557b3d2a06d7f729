/*
 * Converts a JSON array into ProductInfo objects, one object per array element and in the same
 * order. Each element must carry every key read here; a missing key makes org.json throw, the
 * exception leaves the method, and no partial list is returned.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionBll {
	/**
	 * An empty array yields an empty list; a null array throws a NullPointerException at the first
	 * length call.
	 */
	public static List<ProductInfo> getJSONlist(JSONArray arrayResults) throws Exception {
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
			model.add_time =jsonObj.getString("add_time");
			model.start_time =jsonObj.getString("start_time");
			model.end_time = jsonObj.getString("end_time");
			model.batch_id = jsonObj.getInt("batch_id");
			model.category_id =jsonObj.getInt("category_id");
			model.current_quantity =jsonObj.getInt("current_quantity");
			model.status =jsonObj.getInt("status");
			model.sort_id =jsonObj.getInt("sort_id");
			orgList.add(model);
		}
		return orgList;
	}
}
