/*
 * Shows a login form, pre-fills it from saved preferences when "remember account" was ticked last
 * time, and posts the credentials as JSON to the login endpoint. onCreate binds the views, and
 * initView then reads the stored mobile, the stored password digest and the remember flag into
 * inherited fields. methodLogin uses those fields to choose between sending the stored digest and
 * hashing the typed text. On a zero or negative code it writes the session values through the
 * inherited editor and finishes the screen.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

/**
 * 类描述：登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * 输入账号的对象
	 */
	private EditText et_user;

	/**
	 * 输入密码的对象
	 */
	private EditText et_password;

	/**
	 * 登录按钮的对象
	 */
	private Button btn_login;

	/**
	 * 注册按钮的对象
	 */
	private Button btn_register;
	/**
	 * 忘记密码
	 */
	private TextView tv_forget_password;
	/**
	 * 记住账号复选框
	 */
	private CheckBox cb_remember_account;

	/**
	 * 保存用户选择，判断是否记住账号密码
	 */
	private boolean remember_account;
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run before initView, which dereferences every view field bound here.
		findViewById();
		initView();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findViewById() {
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_forget_password = (TextView) findViewById(R.id.forget_password);
		cb_remember_account = (CheckBox) findViewById(R.id.cb_remember_account);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		//如果记住账号密码，则缓存数据中的账号、密码
		mobile = sp.getString("MOBILE", "");
		password = sp.getString("PASSWORD", "");

		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		//复选框选择状态
		remember_account = sp.getBoolean("REMEMBERACCOUNT",false);
		// Only a remembered login fills the boxes, and the password box receives the stored digest
		// itself, not the typed text.
		if(remember_account){
			cb_remember_account.setChecked(true);
			et_user.setText(mobile);
			et_password.setText(password);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.btn_login:
			methodLogin();
			break;
		// 注册
		case R.id.btn_register:
			openActivity(RegisterActivity.class);
			break;
		// 忘记密码
		case R.id.forget_password:
			openActivity(ForgetPwdActivity.class);
			break;
		}
	}
	public void methodLogin(){
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/user_login.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", et_user.getText().toString());
			// Hashes the typed text unless the box still holds the pre-filled digest unchanged.
			// Example: stored digest D, box shows D → sends D as is; user types 123456 → sends
			// getMd5Value("123456").
			if(!remember_account||"".equals(password)||!password.equals(et_password.getText().toString()))
			{
				
				jsonObject.put("password", Utils.getMd5Value(et_password.getText().toString()));
			}
			else
			{
				jsonObject.put("password", password);
			}
			StringEntity stringEntity = new StringEntity(jsonObject.toString());

			HttpUtil.post(this, urlString, stringEntity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0) {
					DisplayToast(arg0.toString());
				}
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the progress dialog from the start
					// of methodLogin always closes.
					stopProgressDialog();
				}
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {

						 int code = jsonObject.getInt("code");
						 String msg=jsonObject.getString("msg"); 
						// A positive code is a server-side rejection: only the message is shown
						// and nothing is stored.
						if (code > 0) {
							DisplayToast(msg);
						}else{
							boolean remember = cb_remember_account.isChecked();
							if(remember)
							{
								editor.putBoolean("REMEMBERACCOUNT", remember);
								editor.putString("MOBILE", et_user.getText().toString());
								
								// Hashing the pre-filled digest again would store a digest of a
								// digest, so the saved value changes only when the user typed a
								// new password.
								if(!password.equals(et_password.getText().toString()))//重新输入密码才重载
									{editor.putString("PASSWORD", Utils
										.getMd5Value(et_password.getText().toString()));}
							}
							else
							{
								// Unticked: clearing wipes the remembered flag, mobile and digest
								// on commit, before the session values below are added back.
								editor.clear();
							}
							editor.putInt("USERID", jsonObject.getInt("user_id"));
							editor.putString("USRERTOKEN", jsonObject.getString("user_token"));
							// group_id arrives as a string; a non-numeric value throws into the
							// generic catch, skipping commit and finish.
							editor.putInt("GROUPID", Integer.parseInt(jsonObject.getString("group_id")));
							editor.commit();						
							finish();
						}
					} catch (JSONException e) {
						Log.e("hck", e.toString());
					}catch(Exception e){
						Log.e("hck", e.toString());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
