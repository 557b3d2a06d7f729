/*
 * Home screen that fetches one index payload and fills three areas from it: an auto-advancing ad
 * pager with indicator dots and a caption, a hot-items gallery and a news list. onCreate builds
 * the main-looper handler first, then binds views, wires listeners and starts loadData; the
 * response callback hands each JSON array to its own init method. The AdWords list is shared by
 * the handler, the touch listener, the page listener and the pager adapter, and it stays null
 * until the response arrives. Tapping an ad or a news item opens the web view with a relative
 * link, while a gallery item opens the product detail screen.
 */
package com.sollero.yonghefarm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.LifeInfoAdapter;
import com.sollero.yonghefarm.adapter.MainGalleryAdapter;
import com.sollero.yonghefarm.bean.IndexInfoBll;
import com.sollero.yonghefarm.entity.IndexInfo;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = MainActivity.class.getSimpleName();

	private LinearLayout ll_peisong;
	private LinearLayout ll_shopping;
	private LinearLayout ll_personal;

	private ListView mListView;
	// 头部ViewPager
	private ViewPager mViewPager;
	// 用来管理广告的List,广告切换的list index,广告的pointer(封装了图片的id，标题，标题简介，连接地址等)
	private List<IndexInfo> AdWords;
	// 填充小圆点
	private ImageView[] mIndicators;
	// 控制广告切换的时间间隔
	private static final int PHOTO_CHANGE_TIME = 3000;
	/**
	 * Message id the handler reacts to; each handled message posts the next one, so pages advance
	 * every PHOTO_CHANGE_TIME milliseconds once initAdWords starts the loop.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private LinearLayout viewpager_yindao;

	LifeInfoAdapter mAdapter;

	private Gallery mGallery;

	private MainGalleryAdapter MGAdapter;
	private TextView main_daohang;

	/**
	 * Replaced wholesale in initTopNews; the list click listener reads this field, so it always
	 * sees the latest list.
	 */
	public List<IndexInfo> TopNews = new ArrayList<>();
	List<ProductInfo> HotDistribution = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Bound to the main looper so setCurrentItem runs on the UI thread; it must exist before
		// loadData, because initAdWords posts to it.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					// Wraps from the last page to the first. Example: three ads, current 2 → index
					// -1 → page 0; current 0 → page 1.
					if (index == AdWords.size() - 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;
				}

			}
		};
		findViewById();
		initView();
		loadData();
	}
	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		ll_peisong = (LinearLayout) findViewById(R.id.ll_vegetable_peisong);
		ll_shopping = (LinearLayout) findViewById(R.id.ll_shopping_mall);
		ll_personal = (LinearLayout) findViewById(R.id.ll_personal_center);
		viewpager_yindao=(LinearLayout)findViewById(R.id.viewpager_yindao);
		mGallery = (Gallery) findViewById(R.id.main_remen_gallery);
		mListView = (ListView) findViewById(R.id.main_listview);
		main_daohang = (TextView) findViewById(R.id.main_daohang);
		
	}
	@Override
	protected void initView() {
		// 设置ViewPager的页面切换与触摸监听，广告少于两条时屏蔽滑动
		mViewPager.setCurrentItem(0);
		// The caption and the dot highlight change only through this listener, including on
		// automatic advances.
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes the touch, so the pager can't be swiped before the data
				// arrives (null) or when there are fewer than two ads.
				return AdWords == null || AdWords.size() == 0 || AdWords.size() == 1;
			}
		});
		ll_peisong.setOnClickListener(this);
		ll_shopping.setOnClickListener(this);
		ll_personal.setOnClickListener(this);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int arg0) {
			setImageBackground(arg0);
			// Assumes the page index is within AdWords and mIndicators, which initAdWords sizes
			// identically.
			main_daohang.setText(AdWords.get(arg0).title);
		}
	}
	/** 设置选中的tip的背景 */
	private void setImageBackground(int selectItemsIndex) {

		// Exactly one dot is highlighted; all the others are reset, whichever page was selected
		// before.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i].setBackgroundResource(R.drawable.lvdian);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.huidian);
			}
		}
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_vegetable_peisong:
			openActivity(PeiSongActivity.class);
			break;
		case R.id.ll_shopping_mall:
			openActivity(ShoppingActivity.class);
			break;
		case R.id.ll_personal_center:
			openActivity(PersonalActivity.class);
			break;
		default:
			break;
		}

	}
	private void loadData() {

		// Dismissed in onFinish after either outcome.
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/index.ashx";

		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int code = jsonobj.getInt("code");
					// 如果返回出错
					if (code > 0) {
						DisplayToast("加载失败");
					} else {
						// Order matters: if any array key is missing, getJSONArray throws and the
						// sections after it stay empty, with the error only logged.
						initAdWords(jsonobj.getJSONArray("AdWords"));
						initHotDistribution(jsonobj.getJSONArray("HotDistribution"));
						initTopNews(jsonobj.getJSONArray("TopNews"));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				DisplayToast(arg0.toString());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}
	private void initTopNews(JSONArray arrayResults) {
		try {
			TopNews = IndexInfoBll.getJSONlist(arrayResults);
			mAdapter = new LifeInfoAdapter(this, TopNews, imageLoader, options);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("title", TopNews.get(position).title);// 公告名称
					// The link is relative and built from the item id. Example: id 12 →
					// "/m/view.aspx?id=12".
					bundle.putString("linkurl", "/m/view.aspx?id=" + TopNews.get(position).id);// 公告id
					openActivity(WebviewActivity.class, bundle);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void initHotDistribution(JSONArray arrResults) {

		try {
			HotDistribution = IndexInfoBll.getDistributionList(arrResults);
			MGAdapter = new MainGalleryAdapter(this, HotDistribution, imageLoader, options);
			mGallery.setAdapter(MGAdapter);

			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent (MainActivity.this,CaiPDetailsActivity.class);
					ProductInfo distribution = HotDistribution.get(position);
					// The whole item is sent as an extra, with its id and batch_id also sent
					// separately for the detail screen.
					intent.putExtra("distribution", distribution);
					intent.putExtra("product_id", distribution.id);
					intent.putExtra("batch_id",distribution.batch_id);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initAdWords(JSONArray arrayResults) {
		// If getJSONlist throws, AdWords stays this empty list: swiping remains blocked and the
		// timer is never started.
		AdWords = new ArrayList<IndexInfo>();
		try {

			AdWords = IndexInfoBll.getJSONlist(arrayResults);

			mIndicators = new ImageView[AdWords.size()];
			for (int i = 0; i < AdWords.size(); i++) {

				ImageView image = new ImageView(this);
				// Each dot is 20×20 pixels; only dots after the first get a left margin, so the
				// row has no leading gap.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				if (i != 0) {
					params.setMargins(5, 5, 0, 5);
				}
				image.setLayoutParams(params);
				mIndicators[i] = image;
				// 填入图片
				if (i == 0) {
					// Page 0 is the first page shown, so its dot starts as the selected lvdian,
					// while the others start as huidian.
					mIndicators[i].setBackgroundResource(R.drawable.lvdian);
				} else {
					mIndicators[i].setBackgroundResource(R.drawable.huidian);
				}
				// Dots are appended; a second call would add another full set to viewpager_yindao.
				viewpager_yindao.addView(image);
			}
			mViewPager.setAdapter(new MyAdapter(this, AdWords, imageLoader, options));
			// Starts the rotation only after the adapter is set, so the handler's size check sees
			// the loaded list.
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 循环加载ViewPager的适配器
	public class MyAdapter extends PagerAdapter {
		/**
		 * Same list reference as AdWords, not a copy.
		 */
		private List<IndexInfo> list;
		ImageLoader mImageLoader;
		DisplayImageOptions mOptions;
		public MyAdapter(Context context, List<IndexInfo> list,ImageLoader mImageLoader,DisplayImageOptions mOptions) {
			this.list = list;
			this.mImageLoader = mImageLoader;
			this.mOptions = mOptions;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its inflated view, returned from instantiateItem, so identity
			// comparison is enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.viewpager, null);
			ImageView iv = (ImageView) v.findViewById(R.id.viewpager_img);
			// Final copy of the position for the click listener, so every page opens its own ad.
			final int pos = position;
			mImageLoader.displayImage(list.get(position).img_url, iv, mOptions);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", list.get(pos).title);//公告名称
					bundle.putString("linkurl", "/m/view.aspx?id="+list.get(pos).id);//公告id
					openActivity(WebviewActivity.class, bundle);
				}
			});
			// The pager is the container this adapter serves, so the view is attached there and
			// returned as the page key.
			mViewPager.addView(v);
			return v;
		}
	}
}
