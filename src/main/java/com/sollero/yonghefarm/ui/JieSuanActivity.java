/*
 * Runs checkout for the two carts kept on the application object: the delivery cart and the mall
 * cart. onCreate sends users who are not logged in to login. Otherwise it binds the views, totals
 * both carts into the summary and fetches the default address and payment list from the server.
 * The address row opens an address picker whose result replaces that address. The confirm button
 * posts one JSON order with both carts, clears whichever cart the server accepted, and shows a
 * JieSuanDialog whose dismissal finishes this activity.
 */
package com.sollero.yonghefarm.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.JSDCartAdapter;
import com.sollero.yonghefarm.adapter.JSSCartAdapter;
import com.sollero.yonghefarm.entity.Express;
import com.sollero.yonghefarm.entity.Payment;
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

public class JieSuanActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = JieSuanActivity.class.getSimpleName();

	private ImageView iv_left_jiantou;
	private TextView tv_title_name;

	/**
	 * Summary views; the two count views are also handed to the cart adapters along with the lists
	 * they show.
	 */
	private TextView tv_jiesuan_name, tv_jiesuan_call, tv_jiesuan_adress,
			tv_peisong_total_count, tv_mall_total_count, tv_mall_total_price;
	private ListView peisong_gouwuche_list, shangchen_gouwuche_list;
	private Button btn_ok;
	private BaseApplication app;
	private RelativeLayout rl_address;
	JSDCartAdapter jsdCartAdapter;
	JSSCartAdapter jssCartAdapter;
	private LinearLayout ll_peisong, ll_mall;

	/**
	 * Sum of num over the delivery cart, built once in initView; onClick checks it together with
	 * mall_total_count before it places an order.
	 */
	int peisong_total_count = 0;
	int mall_total_count = 0;
	/**
	 * Chosen address id. It stays 0 until cart_info answers or the picker returns one, and 0
	 * blocks submitting.
	 */
	int address_id = 0;

	private String default_address = "", default_user_name = "",
			default_user_tel = "", default_user_area = "";

	/**
	 * Sum of num * sell_price over the mall cart; only used for the displayed price.
	 */
	double total_price;

	// 用于支付方式和配送方式列表信息
	List<Payment> PaymentList = new ArrayList<Payment>();
	List<Express> ExpressList = new ArrayList<Express>();
	/**
	 * Raw PaymentList JSON text from cart_info, passed unparsed into JieSuanDialog and from there
	 * to the next screen.
	 */
	private String strPaymentList;

	String accept_name, address, area, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan);
		app = (BaseApplication) this.getApplication();
		// user_id, user_token and sp are inherited; an id of 0 or less means nobody is logged in.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		if (user_id <= 0) {
			openActivity(LoginActivity.class);
			this.finish();
			// Return so that no view binding or network call runs on an activity that is already
			// finishing.
			return;
		}
		// Views must be bound before initView and the address callback write to them.
		findViewById();
		initView();
		loadCartInfoData();
	}

	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_jiesuan_name = (TextView) findViewById(R.id.tv_jiesuan_name);
		tv_jiesuan_call = (TextView) findViewById(R.id.tv_jiesuan_call);
		tv_jiesuan_adress = (TextView) findViewById(R.id.tv_jiesuan_adress);
		peisong_gouwuche_list = (ListView) findViewById(R.id.peisong_gouwuche_list);
		shangchen_gouwuche_list = (ListView) findViewById(R.id.mall_gowuche_list);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		ll_peisong = (LinearLayout) findViewById(R.id.ll_peisong);
		ll_mall = (LinearLayout) findViewById(R.id.ll_mall);
		tv_peisong_total_count = (TextView) findViewById(R.id.tv_peisong_total_count);
		tv_mall_total_count = (TextView) findViewById(R.id.tv_mall_total_count);
		tv_mall_total_price = (TextView) findViewById(R.id.tv_mall_total_price);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
	}

	@Override
	protected void initView() {
		tv_title_name.setText("结算");
		iv_left_jiantou.setOnClickListener(this);btn_ok.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		// 加载配送购物车
		if (app.getCacheCart().size() > 0) { 
			jsdCartAdapter = new JSDCartAdapter(this, app.getCacheCart(), imageLoader, options, app,tv_peisong_total_count);
			peisong_gouwuche_list.setAdapter(jsdCartAdapter);
			for (int i = 0; i < app.getCacheCart().size(); i++) {
				peisong_total_count += app.getCacheCart().get(i).num;
			}
			tv_peisong_total_count.setText(peisong_total_count + "");
		} else {
			ll_peisong.setVisibility(View.GONE);
		}

		// 加载商城的购物车
		if (app.getShoppingCart().size() > 0) {
			jssCartAdapter = new JSSCartAdapter(this, app.getShoppingCart(),
					imageLoader, options, app, tv_mall_total_count,
					tv_mall_total_price);
			shangchen_gouwuche_list.setAdapter(jssCartAdapter);
			for (int i = 0; i < app.getShoppingCart().size(); i++) {
				mall_total_count += app.getShoppingCart().get(i).num;
				total_price += (app.getShoppingCart().get(i).num * app
						.getShoppingCart().get(i).sell_price);
			}
			tv_mall_total_count.setText(mall_total_count + "");
			// Rounds to two decimals for display, e.g. 3 items at 4.5 plus 2 at 1.25 give 16.0,
			// shown as "￥16.0元".
			tv_mall_total_price.setText("￥" + Math.round(total_price * 100) / 100.0 + "元");
		} else {
			ll_mall.setVisibility(View.GONE);
		}
	}

	/**
	 * GETs the user's default address and payment list. The progress dialog opened here is closed
	 * in onFinish, on success or failure.
	 */
	private void loadCartInfoData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/cart_info.ashx?user_id="
				+ user_id + "&user_token=" + user_token;

		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					accept_name = jsonobj.getString("accept_name");
					address = jsonobj.getString("address");
					area = jsonobj.getString("area");
					mobile = jsonobj.getString("mobile");
					// Only a parsed response sets address_id. If it throws, the error is only
					// logged and address_id keeps its value, so checkout stays blocked until an
					// address is picked.
					address_id = jsonobj.getInt("id");
					tv_jiesuan_name.setText(accept_name);
					tv_jiesuan_call.setText(mobile);
					tv_jiesuan_adress.setText(area + address);
					// Read last, so a response without PaymentList still shows the address but
					// leaves strPaymentList null.
					strPaymentList = jsonobj.getString("PaymentList");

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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address:
			if (user_id > 0) {
				// Request code 0 is what onActivityResult matches; the extra fromActivity=1 is
				// sent to the picker.
				startActivityForResult(
						new Intent(JieSuanActivity.this, AdressActivity.class)
								.putExtra("fromActivity", 1), 0);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.btn_ok:// 结算
			// The checks run in order: address first, then an empty order when both carts sum to
			// zero items.
			if (address_id == 0) {
				DisplayToast("请选择您的收货地址！");
			} else if (peisong_total_count == 0 && mall_total_count == 0) {
				DisplayToast("请选择商品！");
			} else {
				ProductOrderAdd();
			}
			break;
		case R.id.top_left_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any result with data under request code 0 replaces the shown
		// address and address_id. A missing id extra resets address_id to 0.
		switch (requestCode) {
		case 0:
			if (data != null) {
				address_id = data.getIntExtra("id", 0);
				default_address = data.getStringExtra("address");
				default_user_name = data.getStringExtra("accept_name");
				default_user_tel = data.getStringExtra("mobile");
				default_user_area = data.getStringExtra("area");
				tv_jiesuan_name.setText(default_user_name);
				tv_jiesuan_call.setText(default_user_tel);
				tv_jiesuan_adress.setText(default_user_area + " "
						+ default_address);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one JSON body with a goods array from the mall cart and a distribution array from the
	 * delivery cart, posts it as UTF-8 JSON and reports the outcome in JieSuanDialog.
	 */
	public void ProductOrderAdd() {
		startProgressDialog("加载中...");

		String urlString = Constants.APIURL + "mcsf/product_order_add.ashx";

		// 填入json对象
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("message", "");
			// Payment and express ids are sent as the fixed values 0 and 1, with an empty message
			// and no invoice.
			jsonObject.put("payment_id", 0);
			jsonObject.put("express_id", 1);
			jsonObject.put("is_invoice", 0);
			jsonObject.put("invoice_title", "");
			jsonObject.put("user_address_id", address_id);

			JSONArray shopJSONArray = new JSONArray();
			if (app.getShoppingCart().size() > 0) {
				for (int i = 0; i < app.getShoppingCart().size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("id", app.getShoppingCart().get(i).id);
					obj.put("quantity", app.getShoppingCart().get(i).num);
					shopJSONArray.put(obj);
				}
			}
			jsonObject.put("goods", shopJSONArray);

			JSONArray psJSONArray = new JSONArray();
			if (app.getCacheCart().size() > 0) {
				for (int i = 0; i < app.getCacheCart().size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("id", app.getCacheCart().get(i).id);
					obj.put("quantity", app.getCacheCart().get(i).num);
					// Only delivery lines carry batch_id; mall lines send just id and quantity.
					obj.put("batch_id", app.getCacheCart().get(i).batch_id);
					psJSONArray.put(obj);
				}
			}
			jsonObject.put("distribution", psJSONArray);

			StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "utf-8");

			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							int goods_code = 0;
							int distribution_code = 0;
							try {
								String goods_msg = "";
								String distribution_msg = "";
								String goods_order_no = "";
								double goods_total_fee = 0.00;
								double user_amount=0;
								// Cart sizes are captured before any clear below, so the dialog
								// still knows which order types were sent. The server's fields for
								// a type are only read when that cart was non-empty.
								int s_list_count = app.getShoppingCart().size();
								if (s_list_count > 0) {
									goods_code = jsonObject
											.getInt("goods_code");
									goods_msg = jsonObject
											.getString("goods_msg");
									user_amount = jsonObject.getDouble("user_amount");
									// Code 0 means accepted. Only then are the order number and
									// fee read and the mall cart emptied; any other code keeps the
									// cart for a retry.
									if (goods_code == 0) {
										goods_total_fee = jsonObject
												.getDouble("goods_total_fee");
										goods_order_no = jsonObject
												.getString("goods_order_no");
										app.shoppingCart.clear();
									}
								}

								int d_list_count = app.getCacheCart().size();
								if (d_list_count > 0) {
									distribution_code = jsonObject
											.getInt("distribution_code");
									distribution_msg = jsonObject
											.getString("distribution_msg");

									// As with goods, an accepted delivery order empties the
									// delivery cart.
									if (distribution_code == 0) {
										jsonObject
												.getInt("distribution_total_quantity");
										app.cacheCart.clear();
									}
								}
								Dialog dialog = new JieSuanDialog(
										JieSuanActivity.this,
										R.style.MyDialog, goods_code,
										goods_msg, goods_total_fee,
										goods_order_no, distribution_code,
										distribution_msg, s_list_count,
										d_list_count, strPaymentList,user_amount);
								dialog.show();
								// 对话框关闭后结束当前页面
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												JieSuanActivity.this.finish();
											}
										});
							} catch (JSONException e1) {
								// A missing field ends the handler here with only a log entry, so
								// no dialog appears and the activity stays open.
								Log.e("hck", e1.toString());
							} catch (Exception e1) {
								Log.e("hck", e1.toString());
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
