/*
 * Lists the user's shop orders and opens the detail screen for a tapped one. `onCreate` binds the
 * list view, then `initView` reads the stored credentials and starts `loadSOrdersData`. On a
 * successful response with a non-positive code, `initOrderList` builds `Orders` from "ProductList"
 * and installs the adapter and click handler. A tap passes the chosen `Orders` to
 * `ShoppingOrderShowActivity` under the key "list".
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.ShoppingOrderAdapter;
import com.sollero.yonghefarm.bean.OrderBll;
import com.sollero.yonghefarm.entity.Orders;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingOrdersActivity extends BaseActivity {

	ShoppingOrderAdapter soAdapter;
	ListView sOrderList;
	public List<Orders> orderList;

	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangcheng_dindan);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		sOrderList = (ListView) findViewById(R.id.shopping_dindan_list);
	}

	@Override
	protected void initView() {
		// Credentials must be read before `loadSOrdersData`, which builds its URL from them right
		// away.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		loadSOrdersData();
	}

	public void loadSOrdersData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/user_order_list.ashx?user_id="
				+ user_id + "&user_token=" + user_token + "&order_type=1";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonstring) {
				try {
					JSONObject jsonobj = new JSONObject(jsonstring);
					int code = jsonobj.getInt("code");
					// Any positive code counts as failure and only shows a toast. Zero or negative
					// goes on to parse the orders.
					if (code > 0) {
						DisplayToast("加载失败");
					} else {
						initOrderList(jsonobj.getJSONArray("ProductList"));
					}
				} catch (Exception ex) {
					Log.e("hck", ex.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

		});
	}

	public void initOrderList(JSONArray arrayResults) {
		// This empty list is replaced by the parsed one on the next step. If parsing throws,
		// `orderList` stays empty and no adapter or click handler is set.
		orderList = new ArrayList<Orders>();

		try {
			// 订单列表
			orderList=OrderBll.getJSONlist(arrayResults);
			soAdapter = new ShoppingOrderAdapter(this, orderList, imageLoader,options);
			sOrderList.setAdapter(soAdapter);
			sOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click position indexes `orderList` directly, which works because the
					// adapter was built from this same list.
					Orders order = orderList.get(position);
					// 跳转到订单界面
					 Bundle bundle = new Bundle();
					 bundle.putSerializable("list", order);
					 openActivity(ShoppingOrderShowActivity.class, bundle);  
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
