/*
 * Runs a shop screen with a category list and, beside it, the products of the selected category.
 * onCreate fetches the categories, and the first category's id becomes current_category before its
 * products are fetched. Tapping a category changes current_category and fetches again. Each
 * product takes its num from the application's shoppingCart, and onResume totals that cart into
 * the count and price views. current_category is shared state: a product reply is applied only
 * while it still matches, so late replies for an earlier category are dropped.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.ProductInfoAdapter;
import com.sollero.yonghefarm.adapter.TypesAdapter;
import com.sollero.yonghefarm.bean.ProductCategoryBll;
import com.sollero.yonghefarm.bean.ProductInfoBll;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left_jiantou;

	private TextView tv_title_name;
	public TextView tv_gouwu_num;
	public TextView tv_total_price;

	private BaseApplication app;
	private ImageView iv_gouwuche;
	private Button btn_jiesuan;

	private List<ProductInfo> ProductList;
	private ListView lv_vegetable_info;

	private ProductInfoAdapter spsiAdapter;

	private ListView lv_vegetable_type;

	private TypesAdapter stAdapter;

	private List<ProductInfo> CategoryList;
	public int sortposition = 0;

	public int current_category=0;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vegetable_liebiao);
		findViewById();
		initView();
		loadCategoryListData();
		// app is set after the category request starts. The HTTP callbacks and onResume both run
		// after onCreate returns, so app is already set when they read it.
		app = (BaseApplication) getApplication();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// For example, a cart holding num 2 at price 3.5 and num 1 at price 10 gives a count of 3
		// and a total of 17.0. The total is rounded to two decimals: 6.999 becomes
		// round(699.9)=700, shown as "￥7.0元".
		int _total_count=0;
		double _total_price=0.0;
		int CartSize = app.shoppingCart.size();
		for (int i = 0; i < CartSize; i++) {
			_total_count= _total_count + app.shoppingCart.get(i).num ;

			_total_price= _total_price+ (app.shoppingCart.get(i).num * app.shoppingCart.get(i).sell_price );
		}
		tv_gouwu_num.setText(String.valueOf(_total_count));
		tv_total_price.setText("￥" + Math.round(_total_price * 100) / 100.0+"元");

		// Reloads the products so their num values pick up cart changes made on other screens. On
		// the first resume current_category is still 0, so this requests category_id=0, and its
		// reply is used only if the category load has not changed current_category yet.
		loadProductListData(current_category);
		loadProductListData(current_category);
	}

	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) this.findViewById(R.id.top_left_img);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);

		lv_vegetable_type = (ListView) this.findViewById(R.id.vegetable_type);
		lv_vegetable_info = (ListView) this.findViewById(R.id.vegetable_info);

		iv_gouwuche = (ImageView) this.findViewById(R.id.gouwuche);
		tv_gouwu_num = (TextView) this.findViewById(R.id.gouwu_num);
		tv_total_price = (TextView) this.findViewById(R.id.total_price);
		btn_jiesuan = (Button) this.findViewById(R.id.btn_jiesuan);
	}

	@Override
	protected void initView() {
		// ACTIVITY is the inherited field that is passed under the key "activity" when
		// GouWuCheActivity is opened.
		ACTIVITY = "shangcheng";

		iv_left_jiantou.setOnClickListener(this);
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);

		tv_title_name.setText("商城");
		tv_gouwu_num.setText("0");
		tv_total_price.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_left_img:	//点击返回上一层的箭头
				finish();
				break;
			case R.id.gouwuche: //点击购物车
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", ACTIVITY);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), GouWuCheActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_jiesuan: //点击结算
				openActivity(JieSuanActivity.class);
				break;
		}
	}

	/**
	 * 加载"农场品种"数据
	 */
	private void loadCategoryListData() {
		this.startProgressDialog("加载中...");

		String urlString = Constants.APIURL + "mcsf/product_category_list.ashx?";
		RequestParams params = new RequestParams();
		params.put("parent_id", "0");

		HttpUtil.get(urlString,   params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");

					// A positive code means failure. Otherwise the list is built and the first
					// category is selected. An empty CategoryList makes get(0) throw, which is
					// only logged, so no products load.
					if (code > 0) {
						DisplayToast("加载失败");
					} else {
						initCategoryList(jsonobj.getJSONArray("CategoryList"));

						JSONObject jsonObj = (JSONObject) jsonobj.getJSONArray("CategoryList").get(0);
						current_category = jsonObj.getInt("id");
						loadProductListData(current_category);
					}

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

	}

	//加载农产品列表
	private void loadProductListData(int cid){

		this.startProgressDialog("加载中...");

		// Only the first page, of at most 15 products, is requested for the category.
		String urlString = Constants.APIURL + "mcsf/product_list.ashx?page_size=15&page_index=1&category_id="+cid;

		HttpUtil.get(urlString,   new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");

					if (code > 0) {
						DisplayToast("加载失败");
					} else if (cid == current_category) {

						initProductList(jsonobj.getJSONArray("ProductList"));
					}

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
	}

	private void initProductList(JSONArray arrayResults) {
		ProductList = new ArrayList<ProductInfo>();
		try {

			// The empty list made above is replaced at once by the parser's result.
			ProductList = ProductInfoBll.getJSONlist(arrayResults);


			// Copies each cart entry's num onto the product with the same id. Products not in the
			// cart keep whatever num the parser gave them.
			if(app.getShoppingCart().size()>0) {
				for (int i = 0; i < app.getShoppingCart().size(); i++) {
					for (int j = 0; j < ProductList.size(); j++) {

						if(app.getShoppingCart().get(i).id== ProductList.get(j).id) {
							ProductList.get(j).num = app.getShoppingCart().get(i).num;
						}

					}
				}
			}

			// The adapter receives the count and price views, app, and the inherited imageLoader
			// and options.
			spsiAdapter = new ProductInfoAdapter(this, ProductList, tv_gouwu_num, tv_total_price, imageLoader, options, app);
			lv_vegetable_info.setAdapter(spsiAdapter);

			lv_vegetable_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {

					Intent intent = new Intent(ShoppingActivity.this, ShoppingShowActivity.class);
					// position indexes the current ProductList. The product itself goes in as
					// "distribution" and its id as "product_id".
					ProductInfo product = ProductList.get(position);
					intent.putExtra("distribution", product);
					intent.putExtra("product_id", product.id);
					startActivity(intent);
				}
			});

			spsiAdapter.notifyDataSetChanged();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void initCategoryList(JSONArray arrayResults) {
		CategoryList = new ArrayList<ProductInfo>();
		try {

			CategoryList = ProductCategoryBll.getJSONlist(arrayResults);
			
			stAdapter = new TypesAdapter(this, CategoryList);
				lv_vegetable_type.setAdapter(stAdapter);

				lv_vegetable_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// current_category is set before the load below, so the coming reply
						// passes the cid check in loadProductListData.
						current_category = CategoryList.get(position).id;

						sortposition = position;
						stAdapter.setSelectedPosition(position);
						stAdapter.notifyDataSetInvalidated();

						ProductInfo caidanSort = CategoryList.get(position);

						// Scrolls to the first category whose title matches the tapped one. That
						// is the tapped position itself, unless an earlier entry has the same
						// title.
						int toPos = 0;
						for (int i = 0; i < CategoryList.size(); i++) {
							if (caidanSort.title.equals(CategoryList.get(i).title)) {
								toPos = i;
								break;
							}
						}
						lv_vegetable_type.setSelection(toPos);

						loadProductListData(current_category);
					}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
