/*
 * Collects feedback text and posts it as JSON together with the user id and token stored in
 * preferences. check_info lets post_info run only for a logged-in user (non-zero id) with
 * non-blank text. The server's msg is shown whatever the result; the screen closes only when the
 * code is not above 0.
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
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFeedback extends BaseActivity implements
		View.OnClickListener {
	private EditText et_feedback;
	private Button btn_ok;

	private ImageView ibtn_back;
	private TextView tv_title;

	/**
	 * 0 means no user is logged in; check_info refuses to send in that case.
	 */
	private int user_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_feedback);
		
		user_id = sp.getInt("USERID", 0);
		// The token key is read exactly as spelled here and sent with each feedback post.
		user_token = sp.getString("USRERTOKEN", "");
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			check_info();
			break;
		case R.id.top_left_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initView() {
		tv_title.setText("用户反馈");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	protected void check_info() {
		// Trimming means text of only spaces counts as empty.
		String strFeedback = et_feedback.getText().toString().trim();

		if (user_id == 0) {
			DisplayToast("请登陆");
		} else if ("".equals(strFeedback)) {
			DisplayToast("请输入您的反馈内容");
		} else {
			post_info();
		}
	}

	public void post_info() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/feedback.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("feedback", et_feedback.getText().toString().trim());

			// The body is encoded as UTF-8 so Chinese feedback is sent intact; this constructor is
			// what can throw UnsupportedEncodingException.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "utf-8");
			HttpUtil.post(this, urlString, stringEntity,
					"application/json", new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// On failure the message is shown and the screen stays open so the
								// user can retry; on success the message is shown and the screen
								// closes.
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
