/*
 * Turns a JSON array of area rows into SysAreaModel objects in array order, copying id, title,
 * parent_id and AreaLayer from each.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.SysAreaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysAreaBll {

		/**
		 * 获取列表
		 */
			public static List<SysAreaModel> getJSONlist(JSONArray arrayResults) throws Exception{
				List<SysAreaModel> orgList = new ArrayList<>();
				for(int i=0;i<arrayResults.length();i++){
					if(i>arrayResults.length()-1) break;
					JSONObject obj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
					SysAreaModel model=new SysAreaModel();
					model.id = obj.getInt("id");
					model.title = obj.getString("title");
					model.parent_id = obj.getInt("parent_id");
					// The key is matched case-sensitively, so AreaLayer must appear with exactly
					// this capitalisation.
					model.AreaLayer = obj.getInt("AreaLayer");
					orgList.add(model);
				}
				return orgList;
			}
}
