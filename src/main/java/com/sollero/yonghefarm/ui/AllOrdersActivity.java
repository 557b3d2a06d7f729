/*
 * Shows two order lists in a TabHost, each tab embedding another activity by intent.
 * DistributionOrdersActivity sits under TAB_EXPRESS and ShoppingOrdersActivity under TAB_SHOPPING.
 * The express tab opens first. The radio group switches tabs by tag in onCheckedChanged, and the
 * top-left image closes the screen.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollero.yonghefarm.R;

public class AllOrdersActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	public static final String TAB_SHOPPING = "SHOPPING_ACTIVITY";
	public static final String TAB_EXPRESS = "EXPRESS_ACTIVITY";
	private ImageView iv_left_jiantou; 
	private TextView tv_title_name;
	/**
	 * Public static, so they can be reached through the class. Each onCreate overwrites them with
	 * the views of the newest instance.
	 */
	public static RadioGroup mTabButtonGroup;
	public static TabHost mTabHost;
	
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_alldindan);
		findViewById();
		initView();
	}
	

	private void findViewById() {
		
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		mTabButtonGroup = (RadioGroup) findViewById(R.id.dindan_radio_button_group);

	}

	private void initView() {

		tv_title_name.setText("订单详情");
		mTabHost = getTabHost();
		Intent i_express = new Intent(this, DistributionOrdersActivity.class);
		Intent i_shopping = new Intent(this, ShoppingOrdersActivity.class);
		// The express tab is added first, so it is index 0. Both tags double as indicator labels.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_EXPRESS).setIndicator(TAB_EXPRESS).setContent(i_express));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOPPING).setIndicator(TAB_SHOPPING).setContent(i_shopping));
		// Selecting by tag keeps the starting tab independent of the order in which tabs were
		// added.
		mTabHost.setCurrentTabByTag(TAB_EXPRESS);
		mTabButtonGroup.setOnCheckedChangeListener(this);

		iv_left_jiantou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllOrdersActivity.this.finish();
			}
		});

	}

	/**
	 * 底部导航点击事件切换tab页
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Checked ids other than these two leave the current tab as it is.
		switch (checkedId) {
		// 宅配到家tab页
		case R.id.peisong_dindan:
			mTabHost.setCurrentTabByTag(TAB_EXPRESS);
			break;
		// 农场直销tab页
		case R.id.shangcheng_dindan:
			mTabHost.setCurrentTabByTag(TAB_SHOPPING);
			break;
		default:

			break;
		}

	}
}
