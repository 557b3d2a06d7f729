/*
 * Shows a cart and its totals, choosing the cart by the "activity" string extra. For "shangcheng"
 * or "ShoppingShow" it uses the shopping cart and shows the item count and total price; for
 * "peisong" or "CaiPDetails" it uses the cache cart, shows only the count and hides the price. The
 * app object supplies both lists, and the chosen adapter receives the count view, plus the price
 * view for the shopping cart. The checkout button opens JieSuanActivity and closes this screen,
 * while the cart icon only closes it.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.DistributionCartAdapter;
import com.sollero.yonghefarm.adapter.ShoppingCartAdapter;

/**
 * 购物车界面
 * 
 */
public class GouWuCheActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 获取app对象
	 */
	private BaseApplication app;
	/**
	 * 购物车列表
	 */
	ListView gwcList;

	/**
	 * 购物车适配器
	 */
	ShoppingCartAdapter scAdapter;
	DistributionCartAdapter dcAdapter;

	/**
	 * 购物车
	 */
	private ImageView iv_gouwuche;

	/**
	 * 购物车商品数量
	 */
	public TextView tv_gouwu_num;

	/**
	 * Summed once in initView, which only onCreate calls, so the count always starts from 0.
	 */
	int _total_count = 0;

	public TextView tv_total_price;
	/**
	 * 结算按钮
	 */
	private Button btn_jiesuan;

	double _total_price = 0;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置layout
		 */
		setContentView(R.layout.activity_gowuche);
		app = (BaseApplication) getApplication();
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {

		gwcList = (ListView) findViewById(R.id.gowuche_list);

		iv_gouwuche = (ImageView) findViewById(R.id.gouwuche);

		tv_gouwu_num = (TextView) findViewById(R.id.gouwu_num);

		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);

		tv_total_price = (TextView) findViewById(R.id.total_price);

	}

	@Override
	protected void initView() {

		// Cleared first, so if the extra matches neither branch, the count stays blank and the
		// list gets no adapter.
		tv_gouwu_num.setText("");
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);

		String activity = getIntent().getExtras().getString("activity");

		if (activity.equals("shangcheng") || activity.equals("ShoppingShow")) {
			if (app.getShoppingCart().size() > 0) {

				for (int i = 0; i < app.getShoppingCart().size(); i++) {
					// The count is the sum of num over every item, and the price is the sum of num
					// times sell_price; for example, 2 × 3.5 plus 1 × 4 gives count 3 and price
					// 11.0.
					_total_count = app.shoppingCart.get(i).num + _total_count;
					_total_price = _total_price
							+ app.shoppingCart.get(i).num
							* app.shoppingCart.get(i).sell_price;

				}

			}
			tv_gouwu_num.setText(String.valueOf(_total_count));
			// Rounds to two decimals: 6.666 becomes 666.6, which rounds to 667 and gives 6.67.
			// Trailing zeros are not padded, so 11.0 shows as "￥11.0元".
			tv_total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
			scAdapter = new ShoppingCartAdapter(this, app.getShoppingCart(),
					app, tv_gouwu_num, tv_total_price);
			gwcList.setAdapter(scAdapter);

		} else if (activity.equals("peisong") || activity.equals("CaiPDetails")) {
			// This cart is shown without prices, so only the item count is summed.
			tv_total_price.setVisibility(View.GONE);
			if (app.getCacheCart().size() > 0) {

				for (int i = 0; i < app.getCacheCart().size(); i++) {
					_total_count = app.cacheCart.get(i).num + _total_count;
				}

			}
			tv_gouwu_num.setText(String.valueOf(_total_count));
			dcAdapter = new DistributionCartAdapter(this, app.getCacheCart(),
					tv_gouwu_num, app);
			gwcList.setAdapter(dcAdapter);
		}

	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gouwuche:
			finish();
			break;

		case R.id.btn_jiesuan:

			// Finishing right after starting checkout keeps this cart screen out of the back
			// stack.
			openActivity(JieSuanActivity.class);
			finish();

			break;

		}
	}

}
