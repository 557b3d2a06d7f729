/*
 * Runs a 60-second countdown on a button in one-second ticks. The button's own label is captured
 * when the timer is constructed and is put back when the count ends.
 */
package com.sollero.yonghefarm.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/** 发送验证码按钮的倒计时：计时中按钮不可用，以第二种颜色显示剩余秒数，结束后恢复可用及第一种颜色 */
public class MyCountTimer extends CountDownTimer {
	private static final long MILLIS = 60000;
	private final Button btn;
	private final int endColor;
	private final int countColor;
	private final CharSequence text;

	public MyCountTimer(Button btn, int endColor, int countColor) {
		super(MILLIS, 1000);
		this.btn = btn;
		this.endColor = endColor;
		this.countColor = countColor;
		// Captured before any tick replaces the text, so the timer must be built while the button
		// still shows its normal label.
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(countColor);
		// Whole seconds left, rounded down: 59,500 ms shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(endColor);
		btn.setText(text);
	}
}
