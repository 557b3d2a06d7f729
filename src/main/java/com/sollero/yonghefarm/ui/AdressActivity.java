/*
 * Lists the user's delivery addresses and reloads them from user_address_list on every onResume,
 * or opens login when no user id is stored. With a positive fromActivity extra, tapping an address
 * returns its fields to the caller and closes. Otherwise, tapping opens EditAdressActivity and a
 * long press opens ContextMenu. That menu's result comes back through onActivityResult to
 * PersonAddressDelDo, which deletes the address and reloads.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.PersonAddressAdapter;
import com.sollero.yonghefarm.bean.PersonAddressBll;
import com.sollero.yonghefarm.entity.PersonAddressModel;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 */
public class AdressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ibtn_back;
	private TextView tv_title;
	private TextView tv_add;
	
	/**
	 * 0 means manage mode (edit and delete). Any positive value means selection mode, where
	 * tapping returns the chosen address.
	 */
	private int fromActivity = 0;
	/**
	 * Replaced by each successful load. The item listeners and onActivityResult index into it by
	 * list position, so it must stay the same list the adapter shows.
	 */
	private List<PersonAddressModel> listAddress =new ArrayList<PersonAddressModel>();
	ListView lvAddress;
	private PersonAddressAdapter adapter;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!=null) {
			// getInt gives 0 when the extra is absent, so a launch without "fromActivity" opens in
			// manage mode.
			fromActivity=bundle.getInt("fromActivity");
		}
		
		
		findViewById();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not once in onCreate, so that a login done in LoginActivity takes
		// effect when the user comes back here.
		user_id=sp.getInt("USERID", 0);
		user_token=sp.getString("USRERTOKEN", "");
		if (user_id > 0) {
			loadData();
		} else {
			openActivity(LoginActivity.class);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_left_img:
			finish();
			break;
		case R.id.tv_add:
			openActivity(AddAdressActivity.class);
			break;

		default:
			break;

		}

	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_add = (TextView) findViewById(R.id.tv_add);
		lvAddress = (ListView)findViewById(R.id.lvAddress);
	}

	@Override
	protected void initView() {
		tv_title.setText("我的收货地址");
		ibtn_back.setOnClickListener(this);
		tv_add.setVisibility(View.VISIBLE);
		tv_add.setOnClickListener(this);
		lvAddress.scrollTo(0, 0);
	}

	private void loadData()
	{
		startProgressDialog(getResources().getString(R.string.loading_text));
		// The user id and token travel in the query string, joined without URL encoding.
		String urlString = Constants.APIURL+"mcsf/user_address_list.ashx?user_id="+user_id+"&user_token="+user_token;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				
				// Responses of two characters or fewer, or exactly "[]", skip parsing and list
				// setup, and only the progress dialog is stopped. For example, "{}" has length 2
				// and is skipped, leaving the old list on screen.
				if (response.length() > 2 && !"[]".equals(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						int code=obj.getInt("code");
						// A code of zero or below means success. A positive code leaves
						// listAddress as it was, and the adapter below is rebuilt from that
						// previous list.
						if (code<=0) {
							JSONArray arrayResults = obj.getJSONArray("AddressList");
							listAddress = PersonAddressBll.getJSONlist(arrayResults);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A new adapter is built on each load, bound to the current listAddress
					// object.
					adapter = new PersonAddressAdapter(AdressActivity.this,listAddress);
					lvAddress.setAdapter(adapter);
					// The listeners are set on every load. Each setOn...Listener call replaces the
					// previous one, so only the latest listeners are active.
					if (fromActivity > 0) {
						// 选择模式：返回所选地址
						lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The chosen address goes back under RESULT_CANCELED with the
								// extras id, area, address, accept_name and mobile. The calling
								// screen must read them under that result code.
								setResult(RESULT_CANCELED, new Intent().putExtra("id", listAddress.get(position).id)
										.putExtra("area", listAddress.get(position).area)
										.putExtra("address", listAddress.get(position).address)
										.putExtra("accept_name", listAddress.get(position).accept_name)
										.putExtra("mobile", listAddress.get(position).mobile));
								finish();
							}
						});
					} else {
						lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								Bundle bundle = new Bundle();
								bundle.putInt("id", listAddress.get(position).id);
								bundle.putInt("is_default", listAddress.get(position).is_default);
								bundle.putString("area", listAddress.get(position).area);
								bundle.putString("address", listAddress.get(position).address);
								bundle.putString("mobile", listAddress.get(position).mobile);
								bundle.putString("accept_name", listAddress.get(position).accept_name);
								openActivity(EditAdressActivity.class, bundle);
							}
						});

						lvAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// Request code 3. onActivityResult reads "position" from the
								// returned data. Returning true consumes the long press, so no tap follows.
								startActivityForResult(new Intent(	AdressActivity.this,ContextMenu.class).putExtra("position", position), 3);
								return true;
							}
						});
					}
					// The adapter was just created and set, so this refresh is redundant but
					// harmless.
					adapter.notifyDataSetChanged();
				}
				stopProgressDialog();

			}

			@Override
			public void onFailure(Throwable error) {
				DisplayToast("请求失败");
				stopProgressDialog();
			}

			@Override
			public void onFinish() {

			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not consulted. Any RESULT_CANCELED carrying data deletes the address at
		// the returned "position". Leaving ContextMenu with Back gives RESULT_CANCELED with null
		// data, so nothing is deleted.
		if (resultCode == RESULT_CANCELED) {
			if (data != null) {
				int position = data.getExtras().getInt("position");
				PersonAddressDelDo(listAddress.get(position).id,position);
			}
		} else if (resultCode == RESULT_FIRST_USER) {
			DisplayToast("操作失败");
		}
	}
	
	/**
	 * Posts the user, token and address id to user_address_del. On a code of zero or below, it
	 * starts loadData, shows a toast, and removes the entry at location. loadData runs
	 * asynchronously, so the removal acts on the current list first. When the reload arrives,
	 * listAddress is replaced by the server's list.
	 */
	protected void PersonAddressDelDo(int pkUsrAddressId,int location) {

		startProgressDialog(getResources().getString(R.string.loading_text));
		String urlString = Constants.APIURL+"mcsf/user_address_del.ashx";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("id", pkUsrAddressId);

			StringEntity stringEntityParam = new StringEntity(jsonObject.toString(), "utf-8");

			HttpUtil.post(this, urlString, stringEntityParam, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code=jsonObject.getInt("code");
								String msg=jsonObject.getString("msg");
								// A positive code is an error: the server's msg is shown and the
								// list is left unchanged.
								if (code>0) {
									DisplayToast(msg);
								} else {
									loadData();
									DisplayToast("删除成功");
									listAddress.remove(location);
								}
								
							} catch (JSONException e) {
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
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
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
