/*
 * A horizontal quantity stepper built wholly in code. A minus button, a count text and a plus
 * button are added in that order and share one click handler. The count lives in num: setNum
 * changes it silently, while a click changes it by one and then reports the new value to the
 * listener. The minus button stops at minNum, and the plus button has no upper limit.
 */
package com.sollero.yonghefarm.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：减号按钮、数量、加号按钮横排，在代码里构造。每次点击加减都把新数量交给
 * OnNumChangeListener；数量不会低于构造时给出的下限。
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

	private Button btn_sub;
	private Button btn_add;
	private TextView tv_num;
	private int num;
	private int minNum;
	private OnNumChangeListener onNumChangeListener;

	/**
	 * @param num    起始数量
	 * @param minNum 数量下限（调用处都给 0）
	 */
	public AddAndSubView(Context context, int num, int minNum) {
		super(context);
		this.minNum = minNum;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		btn_sub = newButton(context, "-");
		tv_num = new TextView(context);
		tv_num.setGravity(Gravity.CENTER);
		btn_add = newButton(context, "+");
		// Code elsewhere finds the buttons by child index, minus at 0 and plus at 2, so this order
		// must stay.
		addView(btn_sub);
		addView(tv_num);
		addView(btn_add);
		setNum(num);
	}

	// The buttons are not focusable, so a list row that holds this control still takes item clicks.
	private Button newButton(Context context, String text) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setMinWidth(0);
		btn.setMinimumWidth(0);
		btn.setMinHeight(0);
		btn.setMinimumHeight(0);
		btn.setPadding(0, 0, 0, 0);
		btn.setFocusable(false);
		btn.setOnClickListener(this);
		return btn;
	}

	public void setButtonBgResource(int subResId, int addResId) {
		btn_sub.setBackgroundResource(subResId);
		btn_add.setBackgroundResource(addResId);
	}

	/** 数量框宽度（像素） */
	public void setEditTextLayoutWidth(int width) {
		// addView gave the count text LinearLayout params, so the cast holds; the new width
		// replaces the default wrap_content.
		LayoutParams lp = (LayoutParams) tv_num.getLayoutParams();
		lp.width = width;
		tv_num.setLayoutParams(lp);
	}

	/** 数量框高度（像素） */
	public void setEditTextLayoutHeight(int height) {
		LayoutParams lp = (LayoutParams) tv_num.getLayoutParams();
		lp.height = height;
		tv_num.setLayoutParams(lp);
	}

	public void setNum(int num) {
		// No bound check and no listener call, so a caller showing a stored value is not told of
		// its own change.
		this.num = num;
		tv_num.setText(String.valueOf(num));
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			num++;
		} else if (num > minNum) {
			num--;
		} else {
			return;// 已到下限，不变
		}
		tv_num.setText(String.valueOf(num));
		// The listener is optional; the shown count is already updated either way.
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, num);
		}
	}

	public interface OnNumChangeListener {
		/** @param view 此控件本身 */
		void onNumChange(View view, int num);
	}
}
