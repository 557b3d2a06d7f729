/*
 * Builds a list of address entries from a JSON array, one PersonAddressModel per element in array
 * order.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.PersonAddressModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonAddressBll {
	
	/**
	 * 地址管理
	 */
		public static List<PersonAddressModel> getJSONlist(JSONArray arrayResults) throws Exception
		{
			List<PersonAddressModel> orgList = new ArrayList<PersonAddressModel>();
			for(int i=0;i<arrayResults.length();i++){
				if(i>arrayResults.length()-1) break;  //获取JSONArray的长度 
				JSONObject obj = arrayResults.getJSONObject(i);//获取jsonarr中的每一个对象
				PersonAddressModel model=new PersonAddressModel();
				model.row_number = obj.getInt("row_number");
				model.id = obj.getInt("id");
				model.user_id = obj.getInt("user_id");
				model.accept_name = obj.getString("accept_name");
				model.mobile = obj.getString("mobile");
				model.area =obj.getString("area");
				model.address = obj.getString("address");
				model.is_default = obj.getInt("is_default");
				orgList.add(model);
			}
			return orgList;
		}
}
