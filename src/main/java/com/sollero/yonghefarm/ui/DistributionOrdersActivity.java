/*
 * Lists the signed-in user's orders of type 0 and opens DistributionOrdersShowActivity for the
 * tapped order. initView reads the user id and token from the shared preferences sp, then
 * loadDOrdersData requests user_order_list.ashx. On success, initOrderList parses the
 * "ProductList" array into Orders and binds it to the list view.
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
import com.sollero.yonghefarm.adapter.DistributionOrdersAdapter;
import com.sollero.yonghefarm.bean.OrderBll;
import com.sollero.yonghefarm.entity.Orders;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionOrdersActivity extends BaseActivity {

	ListView dOrderList;
	private List<Orders> orderList;
	DistributionOrdersAdapter poAdapter; 
	
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peisong_dindan);
		
		findViewById();
		initView();
		
	}

	@Override
	protected void findViewById() {
		
		dOrderList = (ListView)findViewById(R.id.distribution_dindan_list);
	}

	@Override
	protected void initView() {
		
		// With nothing stored, these default to 0 and "", and the request is still sent with those
		// values.
		user_id = sp.getInt("USERID", 0);
		user_token =sp.getString("USRERTOKEN", "");
		loadDOrdersData();
	}
	
	public void loadDOrdersData(){
		
		startProgressDialog("加载中...");
		String url = Constants.APIURL + "mcsf/user_order_list.ashx?user_id=" + user_id + "&user_token=" + user_token + "&order_type=0"; 
			
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
						
			@Override
			public void onSuccess(String content) {

				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");

					// A positive code shows a generic failure toast and leaves the list as it was.
					if (code > 0) {
						DisplayToast("加载失败");
					}
					else {
						initOrderList(jsonobj.getJSONArray("ProductList"));	
					}
				}
				catch (Exception e) {
					Log.e("hck",e.toString());
				}
			}
				
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}
				
			public void onFinish() {
				stopProgressDialog();
			}
		});
		
	}
	public void initOrderList(JSONArray arrayResults){
		// If getJSONlist throws, orderList stays this empty list and no new adapter is set, so the
		// view keeps its previous contents.
		orderList = new ArrayList<Orders>();
		try {
			orderList = OrderBll.getJSONlist(arrayResults);
			poAdapter = new DistributionOrdersAdapter(this,orderList, imageLoader, options);
			dOrderList.setAdapter(poAdapter);
			dOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                	// position indexes the same list given to the adapter, so the tapped row and
                	// the order match; it is passed as a Serializable under "list".
                	Orders order = orderList.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", order);
					openActivity(DistributionOrdersShowActivity.class, bundle);
                }
            });	
			 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
