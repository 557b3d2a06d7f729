/*
 * Shows a caller-supplied message under a fixed "提示" title in a modal dialog that uses the
 * activity_jiesuan_dialog layout. The constructor stores the context, message and code, and
 * onCreate builds the views and makes the dialog the click listener for its three buttons. Only a
 * tap on the OK button has a branch in onClick, and that branch dismisses the dialog.
 */
package com.sollero.yonghefarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.yonghefarm.R;

public class QueRenDialogWX extends Dialog implements View.OnClickListener {
	private Context context;

	private String strMsg;
	private int intCode=0;

	/**
	 * The theme goes straight to Dialog, and code is kept in intCode; the message is not shown
	 * until onCreate runs.
	 */
	public QueRenDialogWX(Context context, int theme, int code, String strMsg) {
		super(context, theme);
		this.context = context;
		this.strMsg = strMsg;
		this.intCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_jiesuan_dialog);
		// With both flags off, neither the back key nor an outside tap closes the dialog, so
		// within this class only the OK branch of onClick dismisses it.
		this.setCanceledOnTouchOutside(false); //设置窗口是否在外部触摸消失
		this.setCancelable(false); //设置窗口是否可以取消

		Button mButtonOk = (Button) findViewById(R.id.dialog_button_ok);
		mButtonOk.setOnClickListener(this);
		mButtonOk.setVisibility(View.VISIBLE);
		Button mButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);
		mButtonCancel.setOnClickListener(this);

		TextView tv_msg_title =(TextView) findViewById(R.id.tv_msg_title);
		TextView tv_tip_goods =(TextView) findViewById(R.id.tv_tip_goods);
		Button btn_pay=(Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

		tv_msg_title.setText("提示");
		tv_tip_goods.setText(strMsg);
		tv_tip_goods.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			
			this.dismiss();
			
			break;
		}
		
			
	}

	/**
	 * Builds an explicit intent from the stored context and adds extras only when a bundle is
	 * given, so passing null starts the activity with no extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		context.startActivity(intent);
	}

	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
