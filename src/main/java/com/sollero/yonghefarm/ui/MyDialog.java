/*
 * Confirmation dialog for cancelling an order: it shows a message and, on OK, posts the user id,
 * token and order id as UTF-8 JSON to the cancel endpoint. Credentials are read at click time
 * using the USERID and USRERTOKEN keys that LoginActivity writes. On success it sets the static
 * cancel_status flag of the order screen picked by fromActivity. Success and failure both toast
 * and then dismiss the dialog.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {

	private Context		context;
	private int		order_id;
	private int         user_id;
	private String      user_token;
	/** 为0时--取消配送订单;为1取消超市订单*/
	private int fromActivity;
	private String		strMsg;
	public  SharedPreferences sp = null;

	/**
	 * user_id and user_token are left unset here; post_info fills them from preferences on each
	 * tap.
	 */
	public MyDialog(Context context,int theme, int order_id, String strMsg, int fromActivity) {
		super(context,theme);
		this.context = context;
		this.strMsg = strMsg;
		this.order_id = order_id;
		this.fromActivity = fromActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dialog);
		// With both calls, back and outside touches can't close the dialog; only the buttons or
		// the server response end it.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		Button mButtonOk = (Button)this.findViewById(R.id.dialog_button_ok);
		mButtonOk.setOnClickListener(this);
		Button mButtonCancel = (Button)this.findViewById(R.id.dialog_button_cancel);
		mButtonCancel.setOnClickListener(this);
		TextView tv_msg_title = (TextView) this.findViewById(R.id.tv_msg_title);
		TextView tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		tv_msg_title.setText("提示");
		tv_msg.setText(strMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			// 服务器回答后（onSuccess/onFailure）才关闭，关闭监听读到的 cancel_status 才是这次的结果
			post_info();
			break;
		case R.id.dialog_button_cancel:
			// Closes without any request, so no cancel_status flag is set.
			dismiss();
			break;
		}

	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		context.startActivity(intent);
	}

	private void DisplayToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	//回调监听
	interface MyListener {
		void refreshActivity(String msg);
	}
	@SuppressLint("WorldReadableFiles")
	public void post_info() {
		// Read on every tap so the latest login is used; with no login stored, the defaults 0 and
		// empty string are sent.
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		user_id  = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN","");
		String urlString = Constants.APIURL + "mcsf/user_order_cancel.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("order_id", order_id);

			// An explicit UTF-8 charset keeps non-ASCII token text intact in the body.
			StringEntity stringEntity=new StringEntity(jsonObject.toString(),"utf-8");
			HttpUtil.post(context,urlString, stringEntity, "application/json",new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0) {
					DisplayToast(arg0.toString());
					dismiss();
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");																
						String msg=jsonObject.getString("msg"); 
						// A positive code is a refusal: the server message is shown and neither
						// screen's flag changes.
						if (code > 0) {
							DisplayToast(msg);
						}else{
							// 0 marks the distribution order screen and 1 the shopping order
							// screen; any other value sets no flag but still shows the message.
							if(fromActivity == 0){
								DistributionOrdersShowActivity.cancel_status = true;
							}else if(fromActivity == 1){
								ShoppingOrderShowActivity.cancel_status = true;
							}
							DisplayToast(msg);
						} 
					} catch (JSONException e) {
						Log.e("hck", e.toString());
					}catch (Exception e) {
						Log.e("hck", e.toString());
					}
					// Reached after either branch and after caught parse errors, so the dialog
					// always closes once a response arrives.
					dismiss();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
