/*
 * Maps JSON arrays into model lists: one method builds IndexInfo objects, and the other builds
 * ProductInfo objects from the same seven keys plus batch_id. Both walk the array once in order.
 * In both, any missing key throws and discards the partly built list.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.IndexInfo;
import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexInfoBll {
	/**
	 * Only id, title, link_url, img_url, zhaiyao, click and add_time are copied; any other key in
	 * an element is ignored.
	 */
	public static List<IndexInfo> getJSONlist(JSONArray arrayResults) throws Exception {
		List<IndexInfo> orgList = new ArrayList<>();
		for(int i=0;i<arrayResults.length();i++){
			if(i>arrayResults.length()-1) break;
			JSONObject jsonObj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
			IndexInfo model=new IndexInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.zhaiyao = jsonObj.getString("zhaiyao");
			model.click = jsonObj.getInt("click");
			model.add_time =jsonObj.getString("add_time");
			orgList.add(model);
		}
		return orgList;
	}
	
	/**
	 * Reads the same keys as getJSONlist plus batch_id and stores them in ProductInfo; ProductInfo
	 * fields not read here keep their initial values.
	 */
	public static List<ProductInfo> getDistributionList(JSONArray arrayResults) throws Exception {
		List<ProductInfo> orgList = new ArrayList<>();
		for(int i=0;i<arrayResults.length();i++){
			if(i>arrayResults.length()-1) break;
			JSONObject jsonObj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
			ProductInfo model=new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.zhaiyao = jsonObj.getString("zhaiyao");
			model.click = jsonObj.getInt("click");
			model.add_time =jsonObj.getString("add_time");
			model.batch_id = jsonObj.getInt("batch_id");
			orgList.add(model);
		}
		return orgList;
	}
}
