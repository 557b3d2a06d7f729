/*
 * Shows one product's detail page. The product passed in the launching intent supplies the title,
 * top image, cart quantity and web description, while a network request keyed by the intent's
 * product_id fills the price, packaging and storage fields and the photo album. The album drives a
 * ViewPager whose pages come from MyAdapter; a row of indicator dots is kept in step by
 * MyPageChangeListener, and a main-looper Handler advances a page every three seconds. A
 * plus/minus control writes the chosen quantity into the application-wide shopping cart shared
 * with other screens and keeps the cart badge count in step.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.ProcessAdapter;
import com.sollero.yonghefarm.entity.ProductAlbums;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.view.AddAndSubView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 * @ClassName:	ShoppingShowActivity 
 */
public class ShoppingShowActivity extends BaseActivity implements View.OnClickListener{
	public BaseApplication app;
	private ImageView iv_left_jiantou;
	private TextView tv_title_name;
	private Button btn_jiesuan;
	private ImageView iv_gouwuche;
	private TextView tv_gouwu_num,tv_total_price;
	LinearLayout llAddAndSub;
	private TextView tv_shopping_price,tv_goods_package,tv_goods_weight,
	tv_saving_day,tv_old_place,tv_saving_mode;
	private WebView web_view;
	private ImageView details_top_image;
	private TextView tv_details_vname;
	/**
	 * Running sum of all cart quantities, built once in initView for the badge; onResume and the
	 * quantity listener compute their own totals instead.
	 */
	int number = 0;
	/**
	 * Id sent to the details request. It is read from the "product_id" extra and is 0 when absent,
	 * separate from product.id, which addresses the web description.
	 */
	int product_id = 0;
	
	private ViewPager mViewPager;
	private LinearLayout viewpager_yindao;
	/**
	 * Delay in milliseconds between automatic album page changes.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;  
    private static final int MSG_CHANGE_PHOTO = 1;  
	private ImageView[] mIndicators;
	ProcessAdapter pAdapter;
	/**
	 * Product deserialized from the intent. Its num field mirrors the quantity shown in the
	 * plus/minus control, and this same object is what gets stored in the cart.
	 */
	private ProductInfo product;
	
	public List<ProductInfo> DistributionCart;//购物车集合
	@Override
	@SuppressLint({"WorldReadableFiles","CommitPrefEdits"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_show);
		app = (BaseApplication) getApplication();
		findViewById();
		initView();
		// Bound to the main looper so the page change and the rescheduling run on the UI thread.
		// Each MSG_CHANGE_PHOTO moves one page forward and posts the next one, so a single message
		// keeps the slideshow going until messages are removed.
		mHandler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					// Wraps past the last photo: with 3 albums, index 2 becomes -1 and the pager
					// is set to 0.
					if(index ==product.albums.size()-1){
						index =-1;
					}
					mViewPager.setCurrentItem(index+1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,PHOTO_CHANGE_TIME);
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the price fields and
        // album are fetched again each time the screen returns to the foreground.
        loadProductDetails();
        // Recounted here because another screen may have changed the cart while this one was
        // paused.
        int _total_count = 0;
		int CartSize = app.shoppingCart.size();
		for(int i = 0;i < CartSize;i++){
			_total_count += app.shoppingCart.get(i).num;
		}
		tv_gouwu_num.setText(String.valueOf(_total_count));
		// Rebuilt so the control shows product.num as it currently stands.
		add();// 执行加减效果
    }		
	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) this.findViewById(R.id.top_left_img);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);
		details_top_image = (ImageView) findViewById(R.id.details_top_image);
		tv_details_vname = (TextView) findViewById(R.id.tv_details_vname);
		iv_gouwuche = (ImageView) this.findViewById(R.id.gouwuche);
		tv_gouwu_num = (TextView) this.findViewById(R.id.gouwu_num);
		tv_total_price = (TextView) this.findViewById(R.id.total_price);
		btn_jiesuan = (Button) this.findViewById(R.id.btn_jiesuan);
		llAddAndSub = (LinearLayout) this.findViewById(R.id.llAddAndSub);
		tv_shopping_price = (TextView) findViewById(R.id.tv_shopping_price);
		tv_goods_package = (TextView) findViewById(R.id.tv_goods_package);
		tv_goods_weight = (TextView) findViewById(R.id.tv_goods_weight);
		tv_saving_day = (TextView) findViewById(R.id.saving_day);
		tv_old_place = (TextView) findViewById(R.id.old_place);
		tv_saving_mode = (TextView) findViewById(R.id.saving_mode);
		web_view = (WebView) findViewById(R.id.webview);
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewpager_yindao = (LinearLayout) findViewById(R.id.viewpager_yindao);
	}

	@Override
	protected void initView() {
		// Requires extras containing a "distribution" ProductInfo, since getExtras() is
		// dereferenced directly.
		product = (ProductInfo) getIntent().getExtras().getSerializable("distribution");
		product_id = getIntent().getIntExtra("product_id", 0);
		iv_left_jiantou.setOnClickListener(this);
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		findViewById(R.id.iv_zhongcai_process).setOnClickListener(this);
		tv_title_name.setText("详情");
		tv_total_price.setVisibility(View.GONE);
		int CartSize = app.shoppingCart.size();
		for(int i = 0;i < CartSize;i++){
			number += app.shoppingCart.get(i).num;
		}
		tv_gouwu_num.setText(String.valueOf(number));
		// If this product is already in the cart, its stored quantity is copied onto the intent's
		// object, so the control starts from the cart value rather than the passed-in one.
		if(app.getShoppingCart().size() > 0){
			for(int i = 0;i < app.getShoppingCart().size();i++){
				if (app.getShoppingCart().get(i).id == product.id) {
					product.num = app.getShoppingCart().get(i).num;
					break;
				}
			}
		}
		imageLoader.displayImage(product.img_url, details_top_image);
		tv_details_vname.setText(product.title);
		add();
		// The web description is keyed by product.id, while loadProductDetails uses product_id.
		String linkurl = Constants.APIURL+"/m/view.aspx?id="+product.id;
		web_view.loadUrl(linkurl);
	}
	
	/**
	 * Creates a fresh AddAndSubView on each call, seeded with product.num, and swaps it into
	 * llAddAndSub, so calling it again replaces the control rather than stacking a second one.
	 */
	public void add(){
		AddAndSubView viewAddAndSub = new AddAndSubView(this, 0, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(product.num);
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {//此view即为AddAndSubView
				product.num = num;
				// A positive quantity replaces this product's cart entry with the product object
				// and appends it at the end. For example, a cart holding another item with 2, plus
				// this product set to 3, ends with a badge of 5.
				if(num > 0){//大于0才加入购物车（可修改）
					// CheckExist returns a 1-based position, hence the minus one to get the list
					// index.
					if(CheckExist(product.id) > 0){
						app.shoppingCart.remove(CheckExist(product.id) - 1);
					}
					app.shoppingCart.add(product);
					int _total_count = 0;
					for(int i = 0;i < app.shoppingCart.size();i++){
						int chId = app.shoppingCart.get(i).id;
						if(chId == product.id){
							if(num > 0){
								app.shoppingCart.get(i).num = num;
							} else {
								app.shoppingCart.remove(i);
							}
						}
						int CartSize = app.shoppingCart.size();
						if(CartSize > 0){
							_total_count += app.shoppingCart.get(i).num;
						}
					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
				} 
				else {
					int count = 0;
					for(int i = 0;i < app.shoppingCart.size();i++){
						int chId = app.shoppingCart.get(i).id;
						if(chId == product.id){
							app.shoppingCart.remove(i);
						}
					}
					int CartSize = app.shoppingCart.size();
					if(CartSize > 0){
						for(int i = 0;i < CartSize;i++){
							count += app.shoppingCart.get(i).num;
						}
					}
					tv_gouwu_num.setText(String.valueOf(count));
				}
			}
		});
		
		llAddAndSub.removeAllViewsInLayout();
		llAddAndSub.addView(viewAddAndSub);
	}
	
	public void refreshData(int listItems){
		product.num = listItems;
	}
	
	/**
	 * Returns one plus the list index of the last cart entry whose id matches, or 0 when the cart
	 * is empty or holds no match; a match at index 2 returns 3. The offset lets 0 mean absent.
	 */
	protected int CheckExist(int id){
		int ExistPos = 0;
		if(app.shoppingCart.size() > 0){//大于0才存在
			for(int i = 0;i < app.shoppingCart.size();i++){
				if(app.shoppingCart.get(i).id == id){
					ExistPos = i+1;
				}
			}
			return ExistPos;
		}
		return ExistPos;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_img://返回
			finish();
			break;
		case R.id.gouwuche://购物车
			// The "activity" extra tells the cart screen which screen opened it.
			ACTIVITY = "ShoppingShow";
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("activity", ACTIVITY);    // 传递数据
			intent.putExtras(extras);
			intent.setClass(getApplicationContext(), GouWuCheActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_jiesuan://结算
			openActivity(JieSuanActivity.class);
			break;
		// Shows a dialog containing a ProcessAdapter list; a new adapter and a new dialog are
		// built on each tap.
		case R.id.iv_zhongcai_process:
			View dialogview = LayoutInflater.from(this).inflate(R.layout.product_process, null);
			ListView list=(ListView) dialogview.findViewById(R.id.process_list);
			pAdapter= new ProcessAdapter(this);
			list.setAdapter(pAdapter);
			Dialog dialog=new Dialog(this, R.style.dialog);
			dialog.setContentView(dialogview);
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void loadProductDetails(){// 请求网络获取数据
		startProgressDialog("加载中...");
		// The server signals failure with a positive "code" and a message in "msg"; any other code
		// means the remaining fields are present.
		String urlString= Constants.APIURL+"mcsf/product_details.ashx?id="+product_id;
		HttpUtil.get(urlString,	new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.getInt("code"); // 处理错误信息
					String msg = obj.getString("msg");
					if (code > 0) {
						DisplayToast(msg);
					} else {
						JSONArray arrayAlbums = obj.getJSONArray("albums");
						initAlbums(arrayAlbums);
						// The price is printed straight from the double, so 12.5 shows as
						// "￥12.5元".
						tv_shopping_price.setText("￥"+obj.getDouble("sell_price")+"元");
						tv_goods_package.setText(obj.getString("goods_package"));
						tv_goods_weight.setText(obj.getString("goods_weight"));
						tv_saving_day.setText(obj.getString("save_day"));
						tv_saving_mode.setText(obj.getString("saving_mode"));
						tv_old_place.setText(obj.getString("goods_piace"));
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

	
	// 更新指示点的选中状态
			private void setImageBackground(int selectItemsIndex) {
				for (int i = 0; i < mIndicators.length; i++) {
					if (i == selectItemsIndex) {
						mIndicators[i].setBackgroundResource(R.drawable.lvdian);
					} else {
						mIndicators[i]
								.setBackgroundResource(R.drawable.huidian);

					}
				}
			}

			/**
			 * Builds the album list from the response and keeps only the entries that parse; an
			 * entry missing a key is skipped rather than aborting the rest.
			 */
			private void initAlbums(JSONArray arrayAlbums) {
				List<ProductAlbums> listProductAlbums = new ArrayList<ProductAlbums>();
				for (int j = 0; j < arrayAlbums.length(); j++) {
					ProductAlbums modelAlbums=new ProductAlbums();
					JSONObject jsonAlbums;
					try {
						jsonAlbums = arrayAlbums.getJSONObject(j);
						modelAlbums.id=jsonAlbums.getInt("id");
						modelAlbums.article_id=jsonAlbums.getInt("article_id");
						modelAlbums.original_path=jsonAlbums.getString("original_path");
						modelAlbums.thumb_path=jsonAlbums.getString("thumb_path");
						listProductAlbums.add(modelAlbums);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
					// 填充ProductAlbums对象
					product.albums = listProductAlbums;
					// 将点点加入到ViewGroup中（先清除上次加载的点点）
					viewpager_yindao.removeAllViews();
					mIndicators = new ImageView[product.albums.size()];
					for (int i = 0; i < product.albums.size(); i++) {
						ImageView image = new ImageView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								20, 20);
						// Only the dots after the first get a left margin, so the row starts
						// flush.
						if (i != 0) {
							params.setMargins(5, 5, 0, 5);
						}
						image.setLayoutParams(params);
						mIndicators[i] = image;
						if (i == 0) {
							mIndicators[i]
									.setBackgroundResource(R.drawable.lvdian);
						} else {
							mIndicators[i]
									.setBackgroundResource(R.drawable.huidian);
						}
						viewpager_yindao.addView(image);
					}
				
				mViewPager.setAdapter(new MyAdapter(this, product.albums,imageLoader,options));
				mViewPager.setCurrentItem(0);
				// Dropping pending messages before posting keeps a single slideshow chain running,
				// even though this method runs on every reload.
				mHandler.removeMessages(MSG_CHANGE_PHOTO);
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,PHOTO_CHANGE_TIME);
				mViewPager.setOnPageChangeListener(new MyPageChangeListener());
				mViewPager.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the touch, so swiping is blocked when there are
						// zero or one photos.
						return product.albums.size()==0 || product.albums.size()==1;
					}
					
				});	
			}

			// || 视图改变的监听事件 |-------------------------------
			private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					setImageBackground(position);
				}
			}		
		//adapter

			public class MyAdapter extends PagerAdapter {

				private List<ProductAlbums> list;
				ImageLoader mImageLoader;
				DisplayImageOptions mOptions;
				public MyAdapter(Context context, List<ProductAlbums> list,ImageLoader mImageLoader, DisplayImageOptions mOptions) {
					this.list = list;
					this.mImageLoader = mImageLoader;
					this.mOptions = mOptions;
				}
				@Override
				public int getCount() {
					return list.size();
				}
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView((View) object);
				}
				@Override
				public Object instantiateItem(ViewGroup container,int position) {
					View v = getLayoutInflater().inflate(R.layout.viewpager, null);
					ImageView iv = (ImageView) v.findViewById(R.id.viewpager_img);
					/** 使用ImageLoad框架加载网络图片 */
					mImageLoader.displayImage(list.get(position).original_path, iv, mOptions);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					// Added to mViewPager, which is the pager this adapter is attached to and so
					// the same one passed in as container.
					mViewPager.addView(v);				
					return v;
				}
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}}

}
