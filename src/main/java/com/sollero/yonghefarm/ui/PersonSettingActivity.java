/*
 * Shows the settings menu and routes each row to its screen: feedback, password change, or an
 * About web page. It also handles logout and back. One click listener, this activity, serves every
 * view and dispatches on view id.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.R;

public class PersonSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ibtn_back;
	private TextView tv_title;
	private Button btn_exit;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_repassword;
	private RelativeLayout rl_about;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		// The About row passes WebviewActivity a title and a relative "linkurl" path instead of a
		// full address.
		switch (v.getId()) {
		case R.id.rl_feedback:
			openActivity(PersonFeedback.class);
			break;
		case R.id.rl_about:
			Bundle bd = new Bundle();
			bd.putString("title", "关于");
			bd.putString("linkurl", "/m/view.aspx?action=about");
			openActivity(WebviewActivity.class, bd);
			break;
		case R.id.rl_repassword:
			openActivity(PersonRePassword.class);
			break;
		case R.id.btn_exit:
			// Calls the inherited exit_login before closing. PersonalActivity rereads the login
			// state in onResume, so on return it shows the logged-out header.
			exit_login();
			finish();
			break;
		case R.id.top_left_img:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_repassword = (RelativeLayout) findViewById(R.id.rl_repassword);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
	}

	@Override
	protected void initView() {
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		rl_repassword.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		tv_title.setText("设置");
	}

}
