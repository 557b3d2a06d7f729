/*
 * Shows delivery vegetables in two lists, categories on the left and the products of the selected
 * category on the right. onCreate binds the views, checks access and requests the category list.
 * That reply picks the first category and requests its products; onResume recounts the cart badge
 * and requests products for current_category too. A product reply is applied only if its category
 * id still equals current_category, so a late reply for an earlier choice is dropped. Quantities
 * from the application's cached cart are copied into each freshly parsed product list before a new
 * adapter is built.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.DistributionListAdapter;
import com.sollero.yonghefarm.adapter.TypesAdapter;
import com.sollero.yonghefarm.bean.DistributionBll;
import com.sollero.yonghefarm.bean.ProductCategoryBll;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeiSongActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_left_jiantou, iv_gouwuche;
	private TextView tv_title_name;
	private ListView lv_vegetable_type, lv_vegetable_info;
	public TextView tv_total_price, tv_gouwu_num;
	private Button btn_jiesuan;
	private FrameLayout rl_bottom;

	/**
	 * sortposition is the row index of the selected category; current_category is that category's
	 * server id, which every product request and the reply guard compare against.
	 */
	public int sortposition = 0;
	/**
	 * group_id comes from preferences; initView treats a value below 2 as having no delivery
	 * access.
	 */
	public int current_category = 0, group_id = 0;

	/**
	 * Both lists are replaced on every load, and the item click listeners index into them by row
	 * position, so they must match what the adapters show.
	 */
	private List<ProductInfo> CategoryList, DistributionList;
	private DistributionListAdapter psiAdapter;
	private TypesAdapter tAdapter;

	private BaseApplication app;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vegetable_liebiao);

		findViewById();
		initView();

		app = (BaseApplication) this.getApplication();
        
		loadDistributionCategoryListData();

	}

	/**
	 * Sets the badge to the sum of num over the cached cart entries, so entries of 2 and 3 show 5.
	 * It then reloads products so quantities changed on other screens show here. On first start
	 * this runs before the category response arrives, so it requests with current_category still
	 * 0; a reply for a category that is no longer current is ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 商品更新
		int _total_count = 0;
		int CartSize = app.cacheCart.size();
		for (int i = 0; i < CartSize; i++) {
			_total_count = _total_count + app.cacheCart.get(i).num;
		}

		tv_gouwu_num.setText(String.valueOf(_total_count));

		loadDistributionListData(current_category);
	}

	@Override
	protected void findViewById() {

		// These are read here rather than in initView because initView's access check runs right
		// after and needs them set.
		group_id = sp.getInt("GROUPID", 0);
		user_id = sp.getInt("USERID", 0);

		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		lv_vegetable_type = (ListView) findViewById(R.id.vegetable_type);
		lv_vegetable_info = (ListView) findViewById(R.id.vegetable_info);
		iv_gouwuche = (ImageView) findViewById(R.id.gouwuche);
		tv_gouwu_num = (TextView) findViewById(R.id.gouwu_num);
		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);
		tv_total_price = (TextView) findViewById(R.id.total_price);
		rl_bottom = (FrameLayout) findViewById(R.id.rl_bottom);
	}

	@Override
	protected void initView() {
		// ACTIVITY is passed to the cart screen as the "activity" extra in onClick.
		ACTIVITY = "peisong";

		iv_left_jiantou.setOnClickListener(this);
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		tv_title_name.setText("蔬菜配送");
		tv_total_price.setVisibility(View.GONE);
		tv_gouwu_num.setText("0");

		// A group below 2 or a user id of 0 (not logged in) detaches the cart and checkout
		// listeners, so those clicks never reach onClick; the lists still load.
		if (group_id < 2 || user_id == 0) {
			DisplayToast("对不起，您没有蔬菜配送系统的使用权限！欢迎加入我们的会员！");
			iv_gouwuche.setOnClickListener(null);
			btn_jiesuan.setOnClickListener(null);
		}
	}

	// 平台蔬菜类别信息
	private void loadDistributionCategoryListData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL
				+ "mcsf/distribution_category_list.ashx?parent_id=0";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {

				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					// Only a code above 0 counts as failure; 0 or any negative value is treated as
					// success.
					if (code > 0)
						DisplayToast("加载失败");
					else {

						initDistributionCategoryList(jsonobj
								.getJSONArray("CategoryList"));

						// 默认第一个类别, 抽取ID
						JSONObject jsonObj = (JSONObject) jsonobj.getJSONArray(
								"CategoryList").get(0);
						current_category = jsonObj.getInt("id");

						// 加载商品
						loadDistributionListData(current_category);
					}
				} catch (Exception e) {
					// Parse errors are only logged; the user sees no message.
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after both success and failure, so the dialog closes
				// either way.
				stopProgressDialog();
			}
		});

	}

	private void initDistributionCategoryList(JSONArray arrayResults) {

		// 把从Json里取得的值放到listview
		CategoryList = new ArrayList<ProductInfo>();
		try {
			CategoryList = ProductCategoryBll.getJSONlist(arrayResults);
			tAdapter = new TypesAdapter(this, CategoryList);
			lv_vegetable_type.setAdapter(tAdapter);
			lv_vegetable_type
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {

							// current_category is set before the request so the guard in
							// loadDistributionListData accepts only this category's reply.
							current_category = CategoryList.get(position).id;

							sortposition = position;
							tAdapter.setSelectedPosition(position);
							// Invalidating makes the adapter redraw so the highlighted row follows
							// the new selection.
							tAdapter.notifyDataSetInvalidated();
							// 左侧导航栏目
							ProductInfo caidanSort = CategoryList
									.get(position);
							// Scrolls to the first category with the same title as the clicked
							// one; with titles A, B, A, a click on row 2 scrolls to row 0.
							int toPos = 0;
							for (int i = 0; i < CategoryList.size(); i++) {
								if (caidanSort.title
										.equals(CategoryList.get(i).title)) {
									toPos = i;
									break;
								}
							}
							lv_vegetable_type.setSelection(toPos);

							loadDistributionListData(current_category);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 加载平台蔬菜商品信息
	private void loadDistributionListData(int cid) {
		startProgressDialog("加载中...");
		// Only the first page of 15 products is requested; products beyond that are not shown.
		String urlString = Constants.APIURL
				+ "mcsf/distribution_list.ashx?page_size=15&page_index=1&category_id="
				+ cid;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {

				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					if (code > 0) {
						DisplayToast("加载失败");
					} else if (cid == current_category) {
						initDistributionList(jsonobj
								.getJSONArray("DistributionList"));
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

	private void initDistributionList(JSONArray arrayResults) {
		// 把从Json里取得的值放到listview
		DistributionList = new ArrayList<ProductInfo>();
		try {
			DistributionList = DistributionBll.getJSONlist(arrayResults);
			// 显示购物车已有记录
			if (app.getCacheCart().size() > 0) {
				for (int i = 0; i < app.getCacheCart().size(); i++) {
					for (int j = 0; j < DistributionList.size(); j++) {
						if (app.getCacheCart().get(i).id == DistributionList
								.get(j).id) {
							DistributionList.get(j).num = app.getCacheCart()
									.get(i).num;
						}
					}
				}
			}

			// A new adapter is created on each load, replacing the previous one, and it receives
			// the badge view and the application as well as the product list.
			psiAdapter = new DistributionListAdapter(this, group_id,
					DistributionList, tv_gouwu_num, imageLoader, options, app);
			lv_vegetable_info.setAdapter(psiAdapter);
			psiAdapter.notifyDataSetChanged();

			lv_vegetable_info
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// The detail screen gets the whole product object plus its id and
							// batch_id as separate extras.
							Intent intent = new Intent(PeiSongActivity.this,
									CaiPDetailsActivity.class);
							ProductInfo distribution = DistributionList
									.get(arg2);
							intent.putExtra("distribution", distribution);
							intent.putExtra("product_id", distribution.id);
							intent.putExtra("batch_id", distribution.batch_id);
							startActivity(intent);
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_img:
			finish();
			break;
		case R.id.gouwuche:
			// The cart screen receives "peisong" under the "activity" key.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activity", ACTIVITY);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), GouWuCheActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_jiesuan:
			openActivity(JieSuanActivity.class);
			break;

		default:
			break;
		}

	}

}
