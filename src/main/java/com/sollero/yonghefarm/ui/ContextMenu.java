/*
 * Shows a single delete action for one address row. The position comes from the starting intent,
 * defaulting to 0 when missing, and is returned unchanged. The result code is RESULT_CANCELED
 * either way, so delete is told apart from back by the position extra, not by the result code.
 */
package com.sollero.yonghefarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollero.yonghefarm.R;

/**
 * 收货地址长按菜单：删除时以 RESULT_CANCELED 带回 extra "position"，由 AdressActivity 删除该行；
 * 返回键不带数据，什么也不删
 */
public class ContextMenu extends BaseActivity implements View.OnClickListener {
	private TextView tv_delete;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu_for_bank);
		position = getIntent().getIntExtra("position", 0);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			setResult(RESULT_CANCELED, new Intent().putExtra("position", position));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		tv_delete = (TextView) findViewById(R.id.tv_delete);
	}

	@Override
	protected void initView() {
		tv_delete.setOnClickListener(this);
	}
}
