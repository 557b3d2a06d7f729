/*
 * Resets a forgotten password by SMS: the user enters a phone number, requests a code, then enters
 * the code and the new password twice. The send-code button validates the number, starts
 * MyCountTimer on that button and calls sendSMSCode, which sends a GET request with the number in
 * the query. The finish button validates every field and calls methodResetPassword. That method
 * posts the number, the Utils.getMd5Value result for the new password and the code as JSON, and it
 * closes the screen when the reply code is not positive. Both requests show a progress dialog,
 * which their onFinish closes.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.utils.MyCountTimer;
import com.sollero.yonghefarm.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	/*
	 * 忘记密码界面
	 */
	/**
	 * 标题左侧箭头
	 */
	private ImageView iv_left_jiantou;

	/**
	 * 标题
	 */
	private TextView tv_title_name;

	/**
	 * 手机号码
	 */
	private EditText et_register_user;

	/**
	 * 短信验证码
	 */
	private EditText et_verification_code;

	/**
	 * 发送验证码按钮
	 */
	private Button btn_sendcode;
	
	/**
	 * 完成按钮
	 */
	private Button btn_finish;
	
	/**
	 * 新密码
	 */
	private EditText et_new;
	
	/**
	 * 确认密码
	 */
	private EditText et_confirm;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置layout
		 */
		setContentView(R.layout.activity_forgetpwd);
		findViewById();
		initView();

	}

	/**
	 * 获取控件id
	 */
	@Override
	protected void findViewById() {
		/**
		 * 控件
		 */
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);

		tv_title_name = (TextView) findViewById(R.id.title_name);

		et_register_user = (EditText) findViewById(R.id.et_register_user);

		et_verification_code = (EditText) findViewById(R.id.et_verification_code);

		btn_sendcode = (Button) findViewById(R.id.btn_send_code);
		
		btn_finish = (Button) findViewById(R.id.btn_finish);

		et_new = (EditText) findViewById(R.id.et_new);
		
		et_confirm = (EditText) findViewById(R.id.et_confirm);

	}

	/**
	 * 控件初始化view
	 */
	@Override
	protected void initView() {

		/**
		 * onClick生效
		 */
		iv_left_jiantou.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_sendcode.setOnClickListener(this);

		/**
		 * 标题赋值
		 */
		tv_title_name.setText("忘记密码");
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send_code:
			// Emptiness is checked before format so the user sees the fill-in hint first;
			// Utils.isMobileNO decides whether the number is accepted.
			if ("".equals(et_register_user.getText().toString().trim())) {

				DisplayToast(getResources().getString(
						R.string.register_phone_hint));

			} else if (!Utils.isMobileNO(et_register_user.getText().toString()
					.trim())) {
				DisplayToast("请输入正确的中国大陆手机号");
			} else {
				// The timer is started before the request is sent and whatever the request's
				// outcome.
				MyCountTimer timeCount = new MyCountTimer(btn_sendcode,
						getResources().getColor(R.color.red), getResources().getColor(R.color.grey));
				timeCount.start();// 开始计时
				// 发送请求
				sendSMSCode();
			}
			break;

		case R.id.btn_finish:
			// Validation stops at the first failed rule: phone present and valid, new password
			// present and at least 6 characters after trimming, confirmation likewise, both equal,
			// then the SMS code present. For example, "abc12" has 5 characters and fails the
			// length rule.
			if ("".equals(et_register_user.getText().toString().trim())) {

				DisplayToast(getResources().getString(
						R.string.register_phone_hint));

			} else if (!Utils.isMobileNO(et_register_user.getText().toString()
					.trim())) {
				DisplayToast("请输入正确的中国大陆手机号");
			} else if ("".equals(et_new.getText().toString().trim())) {
				DisplayToast("请输入您的新密码！");
			} else if (et_new.getText().toString().trim().length()<6) {
				DisplayToast("密码不能少于6位！");
			} else if ("".equals(et_confirm.getText().toString().trim())) {
				DisplayToast("请再次输入您的新密码！");
			} else if (et_confirm.getText().toString().trim().length()<6) {
				DisplayToast("密码不能少于6位！");
			} else if (!et_new.getText().toString().trim().equals(et_confirm.getText().toString().trim())) {
				DisplayToast("两次输入的新密码不一致！");
			} else if ("".equals(et_verification_code.getText().toString()
					.trim())) {
				DisplayToast(getResources().getString(
						R.string.verification_code_hint));
			} else {
				methodResetPassword();
			}
			break;

		case R.id.top_left_img:// 返回

			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	public void sendSMSCode() {
		String strMobile = et_register_user.getText().toString().trim();

		startProgressDialog("加载中...");
		// The trimmed number is appended directly to the query string, together with action=1.
		String urlString = Constants.APIURL
				+ "mcsf/send_esms.ashx?mobile="
				+ strMobile+"&action=1";

		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					
					// Both branches show the server's msg, so success and error replies look alike
					// to the user; a reply that fails to parse shows nothing at all.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						DisplayToast(msg);
					}
				} catch (Exception e) {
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

	/**
	 * 提交重置密码
	 * 
	 */
	public void methodResetPassword() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL
				+ "mcsf/user_forget_password.ashx";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", et_register_user.getText().toString());
			// The untrimmed password text is passed to Utils.getMd5Value, so spaces that passed
			// the trimmed length check are part of what is sent.
			jsonObject.put("new_password", Utils.getMd5Value(et_new.getText().toString()));
			jsonObject.put("smscode", et_verification_code.getText().toString());

			// Unlike the address edit request, no charset is given here, so the entity uses the
			// library's default encoding.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());

			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// A positive code keeps the user on this screen with the message
								// shown; any other code shows the message and closes the screen.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									finish();
								}
							} catch (JSONException e) {

							} catch (Exception e) {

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
