/*
 * Lets a logged-in user change their password by checking the three password fields on the device
 * and then posting the old and new passwords as MD5 digests in a JSON body. onCreate reads the
 * stored user id and token before wiring the views, and the submit handler relies on them. If the
 * stored id is not positive, submit opens the login screen instead. The server's reply decides
 * whether the screen stays open to show an error or closes.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonRePassword extends BaseActivity {

	private ImageView ibtn_back;
	private TextView tv_title;
	private EditText et_old;
	private EditText et_new;
	private EditText et_confirm;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		// The key names are used exactly as written elsewhere. A default of 0 means no login,
		// which the submit handler treats as logged out.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonRePassword.this.finish();
			}
		});
		tv_title.setText("修改密码");

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: old, new and confirm must each be non-empty and at
				// least 6 characters after trimming, then new must equal confirm. The first
				// failure shows a toast and stops, so "abc12" (5 characters) never reaches the
				// server.
				if (user_id > 0) {
					if ("".equals(et_old.getText().toString().trim())) {
						DisplayToast("请输入您的原始密码！");
						return;
					}
					if(et_old.getText().toString().trim().length() < 6 ){
						DisplayToast("密码不能少于6位！");
						return;
					}
					if ("".equals(et_new.getText().toString().trim())) {
						DisplayToast("请输入您的新密码！");
						return;
					}
					if(et_new.getText().toString().trim().length() < 6 ){
						DisplayToast("密码不能少于6位！");
						return;
					}
					if ("".equals(et_confirm.getText().toString().trim())) {
						DisplayToast("请再次输入您的新密码！");
						return;
					}
					if(et_confirm.getText().toString().trim().length() < 6 ){
						DisplayToast("密码不能少于6位！");
						return;
					}
					if (!et_new.getText().toString().trim().equals(et_confirm.getText().toString().trim())) {
						DisplayToast("两次输入的新密码不一致！");
						return;
					}
					// post_password reads and trims the fields again, so it sends the same values
					// that passed validation.
					post_password();
				} else {
					openActivity(LoginActivity.class);
				}

			}
		});
	}

	public void post_password() {
		// The dialog is dismissed in onFinish, which runs after either the success or the failure
		// callback.
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/user_re_password.ashx";
		String new_password = et_new.getText().toString().trim();
		String old_password = et_old.getText().toString().trim();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			// Only the MD5 digests from Utils.getMd5Value are sent, never the plain text.
			jsonObject.put("old_password", Utils.getMd5Value(old_password));// 原始密码
			jsonObject.put("new_password", Utils.getMd5Value(new_password));// 新密码
			StringEntity se = new StringEntity(jsonObject.toString());
			HttpUtil.post(PersonRePassword.this, urlString, se, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								int code = response.getInt("code");
								String msg = response.getString("msg");
								// A code greater than 0 is an error and keeps the screen open for
								// a retry. Zero or a negative code is success, so the message is
								// shown and the screen closes.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									 finish();
								}
							} catch (JSONException e) {
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DisplayToast(error.toString());
						}

						@Override
						public void onFinish() {
							stopProgressDialog();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
