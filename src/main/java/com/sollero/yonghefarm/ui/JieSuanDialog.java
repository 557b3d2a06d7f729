/*
 * Shows the result of a checkout submission and offers the next step. JieSuanActivity passes in
 * per-order-type result codes, messages, the pre-clear cart sizes, the mall order number and fee,
 * the payment list and the user amount. onCreate picks which tips, messages and buttons to show
 * from the cart sizes and codes. onClick either dismisses or opens the order list or payment
 * confirmation with these values, then dismisses.
 */
package com.sollero.yonghefarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.yonghefarm.R;

public class JieSuanDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int good_code, distribution_code;
	private String goods_msg, distribution_msg, goods_order_no;
	private double goods_total_fee,user_amount;
	private int goods_list_count, distribution_list_count;
	/**
	 * Payment list JSON text, forwarded untouched in the Bundle of either follow-up screen.
	 */
	private String strPaymentList;

	/**
	 * A list count of 0 means that order type was not submitted, and its code and message are
	 * ignored.
	 */
	public JieSuanDialog(Context context, int theme, int good_code,
			String goods_msg, double goods_total_fee, String goods_order_no,
			int distribution_code, String distribution_msg,
			int goods_list_count, int distribution_list_count,
			String strPaymentList,double user_amount) {
		super(context, theme);
		this.context = context;
		this.goods_msg = goods_msg;
		this.distribution_msg = distribution_msg;
		this.good_code = good_code;
		this.distribution_code = distribution_code;
		this.goods_total_fee = goods_total_fee;
		this.goods_order_no = goods_order_no;
		this.goods_list_count = goods_list_count;
		this.distribution_list_count = distribution_list_count;
		this.strPaymentList = strPaymentList;
		this.user_amount =user_amount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan_dialog);
		// Neither back nor an outside touch closes the dialog, so a button must be used; the
		// activity finishes on dismissal.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Button mButtonOk = (Button) findViewById(R.id.dialog_button_ok);
		mButtonOk.setOnClickListener(this);

		Button mButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);
		mButtonCancel.setOnClickListener(this);

		TextView tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
		TextView tv_tip_goods = (TextView) findViewById(R.id.tv_tip_goods);
		TextView tv_msg_goods = (TextView) findViewById(R.id.tv_msg_goods);
		TextView tv_tip_distribution = (TextView) findViewById(R.id.tv_tip_distribution);
		TextView tv_msg_distribution = (TextView) findViewById(R.id.tv_msg_distribution);
		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		tv_msg_title.setText("提示");
		// A code above 0 is a failure and shows the server message in red, while 0 is a success.
		// In this branch, where both types were sent, a negative code matches none of the cases
		// and leaves only the title.
		if (goods_list_count > 0 && distribution_list_count > 0) {
			if (good_code > 0 && distribution_code > 0) {
				tv_tip_goods.setText("商城订单提交失败！");
				tv_tip_goods.setTextColor(Color.RED);
				tv_msg_goods.setText(goods_msg);
				tv_tip_distribution.setText("配送订单提交失败！");
				tv_tip_distribution.setTextColor(Color.RED);
				tv_msg_distribution.setText(distribution_msg);
				tv_tip_goods.setVisibility(View.VISIBLE);
				tv_msg_goods.setVisibility(View.VISIBLE);
				tv_tip_distribution.setVisibility(View.VISIBLE);
				tv_msg_distribution.setVisibility(View.VISIBLE);
				mButtonCancel.setVisibility(View.VISIBLE);
			} else if (good_code > 0 && distribution_code == 0) {
				tv_tip_goods.setText("商城订单提交失败！");
				tv_tip_goods.setTextColor(Color.RED);
				tv_msg_goods.setText(goods_msg);
				tv_tip_distribution.setText("配送订单提交成功！");
				tv_tip_goods.setVisibility(View.VISIBLE);
				tv_msg_goods.setVisibility(View.VISIBLE);
				tv_tip_distribution.setVisibility(View.VISIBLE);
				mButtonCancel.setVisibility(View.VISIBLE);
			} else if (good_code == 0 && distribution_code > 0) {
				tv_tip_goods.setText("商城订单提交成功！");
				tv_tip_distribution.setText("配送订单提交失败！");
				tv_tip_distribution.setTextColor(Color.RED);
				tv_msg_distribution.setText(distribution_msg);
				tv_tip_goods.setVisibility(View.VISIBLE);
				tv_tip_distribution.setVisibility(View.VISIBLE);
				tv_msg_distribution.setVisibility(View.VISIBLE);
				// Payment is offered whenever the mall order succeeded, even if the delivery order
				// failed.
				btn_pay.setVisibility(View.VISIBLE);
				mButtonCancel.setVisibility(View.VISIBLE);
			} else if (good_code == 0 && distribution_code == 0) {
				tv_tip_goods.setText("商城订单提交成功！");
				tv_tip_distribution.setText("配送订单提交成功！");
				tv_tip_goods.setVisibility(View.VISIBLE);
				tv_tip_distribution.setVisibility(View.VISIBLE);
				// 商城订单还要付款
				btn_pay.setVisibility(View.VISIBLE);
			}
		} else if (goods_list_count > 0 && distribution_list_count == 0) {
			if (good_code > 0) {
				tv_tip_goods.setText("商城订单提交失败！");
				tv_tip_goods.setTextColor(Color.RED);
				tv_msg_goods.setText(goods_msg);
				tv_tip_goods.setVisibility(View.VISIBLE);
				tv_msg_goods.setVisibility(View.VISIBLE);
				mButtonCancel.setVisibility(View.VISIBLE);
			} else {
				tv_tip_goods.setText("商城订单提交成功！");
				tv_tip_goods.setVisibility(View.VISIBLE);
				btn_pay.setVisibility(View.VISIBLE);
			}
		} else if (goods_list_count == 0 && distribution_list_count > 0) {
			if (distribution_code > 0) {
				tv_tip_distribution.setText("配送订单提交失败！");
				tv_tip_distribution.setTextColor(Color.RED);
				tv_msg_distribution.setText(distribution_msg);
				tv_tip_distribution.setVisibility(View.VISIBLE);
				tv_msg_distribution.setVisibility(View.VISIBLE);
				mButtonCancel.setVisibility(View.VISIBLE);
			} else {
				tv_tip_distribution.setText("配送订单提交成功！");
				tv_tip_distribution.setVisibility(View.VISIBLE);
				// A delivery-only success shows the OK button, which leads to the order list
				// rather than payment.
				mButtonOk.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			// goods_order_no and goods_total_fee are still empty defaults here when no mall order
			// succeeded.
			Bundle bundle1 = new Bundle();
			bundle1.putString("strPaymentList", strPaymentList);
			bundle1.putString("goods_order_no", goods_order_no);
			bundle1.putDouble("goods_total_fee", goods_total_fee);
			// 跳转订单页面
			openActivity(AllOrdersActivity.class, bundle1);
			dismiss();
			break;
		case R.id.dialog_button_cancel:
			dismiss();
			break;
		case R.id.btn_pay:
			Bundle bundle = new Bundle();
			bundle.putString("strPaymentList", strPaymentList);
			bundle.putString("goods_order_no", goods_order_no);
			bundle.putDouble("goods_total_fee", goods_total_fee);
			// Only the payment screen gets user_amount.
			bundle.putDouble("user_amount", user_amount);
			openActivity(QueRenActivity.class, bundle);
			dismiss();
			break;
		}
	}

	/**
	 * Starts the screen from the context given to the constructor, adding extras only when a
	 * bundle is present.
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
