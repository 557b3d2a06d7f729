/*
 * Common base for screens. onCreate opens the private userInfo preferences with an editor and
 * builds memory-cached image options. Subclasses then set their layout, read login fields from sp,
 * and call findViewById before initView, since initView uses the views found first. The class also
 * keeps one reusable progress dialog per activity, plus helpers for starting screens and showing
 * toasts.
 */
package com.sollero.yonghefarm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollero.yonghefarm.R;

public abstract class BaseActivity extends Activity {
	/** 登录信息 */
	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected String mobile;
	protected String password;
	protected int user_id;
	protected String user_token;
	/**
	 * Shared singleton that the application initialises at startup.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected Handler mHandler;
	/** 打开购物车的页面 */
	protected String ACTIVITY;

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	/**
	 * Overloads the platform's findViewById(int); subclasses look up their views here.
	 */
	protected abstract void findViewById();

	protected abstract void initView();

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** 显示加载框；已显示时只换文字 */
	protected void startProgressDialog(String msg) {
		// Created once and kept, so later calls reuse the same dialog.
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.CustomProgressDialog);
			progressDialog.setContentView(R.layout.customprogressdialog);
		}
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		// Showing a dialog for a finishing activity can fail, so that case is skipped.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	protected void stopProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 退出登录：忘记 USERID、USRERTOKEN、GROUPID */
	protected void exit_login() {
		editor.remove("USERID");
		editor.remove("USRERTOKEN");
		editor.remove("GROUPID");
		// commit writes synchronously, so the keys are gone before this method returns.
		editor.commit();
	}
}
