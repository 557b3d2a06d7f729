/*
 * Payment confirmation screen. initView reads goods_order_no, goods_total_fee, user_amount and
 * strPaymentList (a JSON array string) from the extras. It shows the parsed list through
 * PaymentListAdapter, whose static isSelected map holds the check marks. Picking a row stores that
 * payment's id in payMode, and the pay button branches on it. The static fields are shared with
 * WXPayEntryActivity, which reads payMode and goods_order_no and sets isPay; onResume picks the
 * flag up when this screen comes back to the front.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.PaymentListAdapter;
import com.sollero.yonghefarm.bean.PaymentBll;
import com.sollero.yonghefarm.entity.Payment;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付：显示订单编号、金额、余额和支付方式列表；余额支付（支付方式 id 1）走 pay_confirm，
 * 微信支付（支付方式 id 2）向服务器取支付请求后交给微信 SDK，结果由 WXPayEntryActivity 处理
 */
public class QueRenActivity extends BaseActivity implements View.OnClickListener {
	/** 所选支付方式的 id，WXPayEntryActivity 确认支付时读取 */
	public static int payMode = 0;
	/** 正在支付的订单编号，WXPayEntryActivity 确认支付时读取 */
	public static String goods_order_no = "";
	/** 1 表示已支付，WXPayEntryActivity 支付成功后置 1 */
	public static int isPay = 0;

	private ImageView iv_left_jiantou;
	private TextView tv_title_name;
	private TextView tv_dindan_name, tv_dindan_zongjia, tv_money;
	private ListView lv_payment_list;
	private Button btn_zhifu;
	private PaymentListAdapter adapter;
	private List<Payment> paymentList = new ArrayList<Payment>();
	/**
	 * Order amount from the extras; subtracted from the balance after a balance payment.
	 */
	private double goods_total_fee = 0;
	/**
	 * Balance shown to the user; lowered locally after a balance payment, without a new request.
	 */
	private double user_amount = 0;

	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan_queren);
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		// Reset because static fields outlive the activity; a former order's isPay of 1 would
		// otherwise mark this order as paid in onResume.
		payMode = 0;
		isPay = 0;
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从微信支付结果页返回时
		if (isPay == 1) {
			show_paid();
		}
	}

	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_dindan_name = (TextView) findViewById(R.id.tv_dindan_name);
		tv_dindan_zongjia = (TextView) findViewById(R.id.tv_dindan_zongjia);
		tv_money = (TextView) findViewById(R.id.tv_money);
		lv_payment_list = (ListView) findViewById(R.id.lv_payment_list);
		btn_zhifu = (Button) findViewById(R.id.btn_zhifu);
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		goods_order_no = bundle.getString("goods_order_no");
		goods_total_fee = bundle.getDouble("goods_total_fee");
		user_amount = bundle.getDouble("user_amount");
		// If the list is missing or malformed, the error is logged and paymentList stays the empty
		// list it started as.
		try {
			paymentList = PaymentBll.getJSONlist(new JSONArray(bundle.getString("strPaymentList")));
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
		iv_left_jiantou.setVisibility(View.VISIBLE);
		iv_left_jiantou.setOnClickListener(this);
		btn_zhifu.setOnClickListener(this);
		tv_title_name.setText("确认支付");
		tv_dindan_name.setText("订单编号：" + goods_order_no);
		// The text of a double keeps at least one decimal; e.g. 30 shows as ￥30.0 and 12.5 as
		// ￥12.5.
		tv_dindan_zongjia.setText("￥" + goods_total_fee);
		tv_money.setText("￥" + user_amount);

		adapter = new PaymentListAdapter(this, paymentList, imageLoader, options);
		lv_payment_list.setAdapter(adapter);
		lv_payment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选：只勾选点中的一项
				for (int i = 0; i < paymentList.size(); i++) {
					// Writes every index, so exactly one is true; e.g. three rows and a click on
					// row 1 give false, true, false.
					PaymentListAdapter.isSelected.put(i, i == position);
				}
				adapter.notifyDataSetChanged();
				// The payment's own id, not its position, is what the pay button checks.
				payMode = paymentList.get(position).id;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_img:
			finish();
			break;
		case R.id.btn_zhifu:
			// Only ids 1 and 2 are handled; any other id, including the initial 0, asks the user
			// to choose.
			if (payMode == 1) {
				pay_balance();
			} else if (payMode == 2) {
				pay_weixin();
			} else {
				DisplayToast("请选择支付方式");
			}
			break;
		default:
			break;
		}
	}

	/** 已支付：按钮不再可点，订单详情页也隐藏支付栏 */
	private void show_paid() {
		btn_zhifu.setText("已支付");
		btn_zhifu.setEnabled(false);
		ShoppingOrderShowActivity.isPay = 1;
	}

	/** 余额支付 */
	public void pay_balance() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/pay_confirm.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			// Sent as payMode, which is 1 when the pay button calls this method.
			jsonObject.put("payment_id", payMode);
			jsonObject.put("order_no", goods_order_no);
			// 内容只有 ASCII（数字、令牌、订单号、Base64）
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(this, urlString, stringEntity, "application/json", new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						if (code > 0) {
							DisplayToast(msg);
						} else {
							DisplayToast("支付成功");
							// Set first, so onResume keeps the paid state if the screen is paused
							// and shown again.
							isPay = 1;
							// BigDecimal.valueOf uses each double's decimal text, so 0.3 minus 0.1
							// gives 0.2 rather than 0.19999999999999998.
							user_amount = BigDecimal.valueOf(user_amount).subtract(BigDecimal.valueOf(goods_total_fee)).doubleValue();
							tv_money.setText("￥" + user_amount);
							show_paid();
						}
					} catch (JSONException e) {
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

	/** 微信支付：向服务器取支付请求，交给微信 SDK */
	public void pay_weixin() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/wxpay_request.ashx?user_id=" + user_id
				+ "&user_token=" + user_token + "&order_no=" + goods_order_no;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int code = jsonobj.getInt("code");
					// On a positive code the server's message is shown and no payment request is
					// made.
					if (code > 0) {
						DisplayToast(jsonobj.getString("msg"));
					} else {
						// Every field, the sign included, comes from the response, so nothing is
						// signed on the device.
						PayReq req = new PayReq();
						req.appId = jsonobj.getString("appid");
						req.partnerId = jsonobj.getString("partnerid");
						req.prepayId = jsonobj.getString("prepayid");
						req.packageValue = jsonobj.getString("package");
						req.nonceStr = jsonobj.getString("noncestr");
						req.timeStamp = jsonobj.getString("timestamp");
						req.sign = jsonobj.getString("sign");
						IWXAPI api = WXAPIFactory.createWXAPI(QueRenActivity.this, req.appId);
						// Registered before sendReq, which hands the request to WeChat.
						api.registerApp(req.appId);
						// 本机没有微信时请求发不出去，订单仍未支付
						if (!api.sendReq(req)) {
							DisplayToast("未能调起微信支付（本机没有安装微信），订单仍未支付");
						}
					}
				} catch (Exception e) {
					// A missing field ends the attempt with only a log entry.
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}

			@Override
			public void onFinish() {
				// Closes the dialog after success or failure; the WeChat result arrives later
				// through WXPayEntryActivity.
				stopProgressDialog();
			}
		});
	}
}
