/*
 * Reads a single JSON object of user details and returns it as a one-element list of User.
 */
package com.sollero.yonghefarm.bean;

import com.sollero.yonghefarm.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoBll {
	/**
	 * 获取个人信息
	 */
		public static List<User> getJSONlist(JSONObject jsonObj) throws Exception{
			List<User> orgList = new ArrayList<>();	
			User model=new User();
			model.user_token = jsonObj.getString("user_token");
			model.user_id = jsonObj.getInt("user_id");
			model.user_name = jsonObj.getString("user_name");
			model.mobile = jsonObj.getString("mobile");
			model.nick_name = jsonObj.getString("nick_name");
			model.avatar =jsonObj.getString("avatar");
			model.group_id =jsonObj.getInt("group_id");
			orgList.add(model);
			return orgList;
		}
}
