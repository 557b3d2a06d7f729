/*
 * Lets a signed-in user top up their balance with a prepaid card. The current balance comes from a
 * "person_info" JSON string passed by the launching screen. The charge button first calls
 * recharge_info to look up the card's value and show a confirmation dialog; its OK button calls
 * recharge_card to redeem the card, after which the balance label shows the amount returned by the
 * server. Both requests send the user id and token read from shared preferences in onCreate.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * @ClassName:	WalletActivity 
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_left_jiantou;
	private TextView tv_title_name;
	private TextView tv_remain_money;
	private Button btn_congzhi;
	private EditText et_card_number,et_card_password;
	private double user_amount = 0;
	private String person_info;
	private String card_number = "";
	private String card_password = "";
	
	@Override
	@SuppressLint({"WorldReadableFiles","CommitPrefEdits"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		// Read before initView so the requests have credentials; they default to 0 and an empty
		// string when nothing is stored.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) this.findViewById(R.id.top_left_img);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);
		tv_remain_money = (TextView) this.findViewById(R.id.tv_remain_money);
		btn_congzhi = (Button) this.findViewById(R.id.btn_congzhi);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		et_card_password = (EditText) findViewById(R.id.et_card_password);
	}

	@Override
	protected void initView() {
		iv_left_jiantou.setOnClickListener(this);
		btn_congzhi.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// If the key is missing, "{}" is parsed and getDouble throws, so the catch leaves the
			// balance label unset.
			person_info = bundle.getString("person_info", "{}");
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(person_info);
				user_amount = jsonobj.getDouble("user_amount");
				System.out.println("amount" + jsonobj.getDouble("user_amount"));
				tv_remain_money.setText("￥" + user_amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tv_title_name.setText("我的钱包");
		et_card_number.setText("");
		et_card_password.setText("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the fields again rather than reusing the values checked in recharge_info, so any text
	 * edited while the dialog was open is what gets redeemed.
	 */
	public void recharge_card(){//充值卡充值
		card_number = et_card_number.getText().toString();
		card_password = et_card_password.getText().toString();
		// Both fields must be non-empty. The number is checked first, so when both are blank only
		// the missing number is reported.
		if(card_number.equals("")){
			DisplayToast("请输入卡号");
		}
		else if(card_password.equals("")){
			DisplayToast("请输入密码");
		} else {
			// Uri.encode escapes characters in the card number and password that would otherwise
			// break the query string.
			String urlString = Constants.APIURL+"mcsf/user_add_recharge_card.ashx?user_id="+user_id+"&user_token="+user_token+"&card_code="+Uri.encode(card_number)+"&card_pwd="+Uri.encode(card_password); 
			HttpUtil.get(urlString,	new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonobj = new JSONObject(response);
						int code = jsonobj.getInt("code");
						String msg = jsonobj.getString("msg");
						// A positive code is an error whose text is shown as is; otherwise the
						// response carries the new balance.
						if (code > 0){
							DisplayToast(msg);
						}else {
							double user_amount_resume = jsonobj.getDouble("user_amount");
							DisplayToast("充值成功");
							// The fields are cleared only on success, so a rejected card can be
							// corrected and retried.
							et_card_number.setText("");
							et_card_password.setText("");
							tv_remain_money.setText("￥" + user_amount_resume);
						}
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
	}
	
	/**
	 * Validates the same way as recharge_card but only asks the server for the card's code and
	 * amount, so nothing is redeemed until the user confirms.
	 */
	public void recharge_info(){//充值详情
		card_number = et_card_number.getText().toString();
		card_password = et_card_password.getText().toString();
		if(card_number.equals("")){
			DisplayToast("请输入卡号");
		}
		else if(card_password.equals("")){
			DisplayToast("请输入密码");
		} else {
			String urlString = Constants.APIURL+"mcsf/user_recharge_info.ashx?user_id="+user_id+"&user_token="+user_token+"&card_code="+Uri.encode(card_number)+"&card_pwd="+Uri.encode(card_password); 
			HttpUtil.get(urlString,	new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonobj = new JSONObject(response);
						int code = jsonobj.getInt("code");
						String msg = jsonobj.getString("msg");
						if (code > 0){
							DisplayToast(msg);
						}else {
							String card_code = jsonobj.getString("card_code");
							double card_amount = jsonobj.getDouble("card_amount");
							final Dialog dialog=new Dialog(WalletActivity.this, R.style.dialog);
							View view = LayoutInflater.from(WalletActivity.this).inflate(R.layout.activity_dialog, null);
							dialog.setContentView(view);

							TextView tv_msg_title = (TextView)view.findViewById(R.id.tv_msg_title);
							TextView tv_msg=(TextView)view.findViewById(R.id.tv_msg);
							Button dialog_button_ok = (Button)view.findViewById(R.id.dialog_button_ok);
							Button dialog_button_cancel = (Button)view.findViewById(R.id.dialog_button_cancel);
							
							tv_msg_title.setText("提示");
							// For example, a card worth 50.0 shows "金额：￥50.0" beneath its number.
							tv_msg.setText("卡号：" + card_code + "\n\n" + "金额：￥" + card_amount);
							
							dialog_button_ok.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Redeems first, then dismisses. The redeem request is
									// asynchronous, so the dialog closes before its result
									// arrives.
									recharge_card();
									dialog.dismiss();
								}
							});
							
							dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Cancelling discards the entered card details.
									et_card_number.setText("");
									et_card_password.setText("");
									dialog.dismiss();
								}
							});
							
							dialog.show();						
						}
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_img://返回
			finish();
			break;
		case R.id.btn_congzhi://充值
			recharge_info();
			break;
		default:
			break;
		}
	}
}
