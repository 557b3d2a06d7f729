/*
 * Reads a JSON array of payment method records into Payment objects in array order, requiring all
 * ten keys on each element; one missing key throws and no list is returned.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.Payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付方式
 */

public class PaymentBll {
		public static List<Payment> getJSONlist(JSONArray arrayResults) throws Exception{
			List<Payment> orgList = new ArrayList<>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;
				JSONObject obj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
				Payment model=new Payment();
				model.id = obj.getInt("id");
				model.title = obj.getString("title");
				model.img_url = obj.getString("img_url");
				model.remark = obj.getString("remark");
				model.type = obj.getInt("type");
				model.poundage_type = obj.getInt("poundage_type");
				// poundage_amount goes through getInt, so a JSON number such as 2.5 is narrowed to
				// 2.
				model.poundage_amount = obj.getInt("poundage_amount");
				model.sort_id = obj.getInt("sort_id");
				model.is_lock = obj.getInt("is_lock");
				model.api_path = obj.getString("api_path");
				orgList.add(model);
			}
			return orgList;
		}
}
