/*
 * Turns a JSON array of express company records into Express objects in array order. Every listed
 * key is required on every element, otherwise the thrown JSONException discards the whole list.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.Express;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快递公司
 */

public class ExpressBll {
		public static List<Express> getJSONlist(JSONArray arrayResults) throws Exception{
			List<Express> orgList = new ArrayList<>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;
				JSONObject obj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
				Express model=new Express();
				model.id = obj.getInt("id");
				model.title = obj.getString("title");
				model.express_code = obj.getString("express_code");
				model.website = obj.getString("website");
				model.remark = obj.getString("remark");
				// express_fee is read as an int, so the source value must be an integer number or
				// numeric text.
				model.express_fee = obj.getInt("express_fee");
				model.sort_id = obj.getInt("sort_id");
				model.is_lock = obj.getInt("is_lock");
				orgList.add(model);
			}
			return orgList;
		}
}
