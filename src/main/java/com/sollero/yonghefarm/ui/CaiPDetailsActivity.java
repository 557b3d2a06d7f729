/*
 * Shows one product's details with a quantity stepper tied to the app-wide cart list
 * app.cacheCart. The product arrives serialized in the "distribution" extra. The product_id and
 * batch_id extras fetch batch details from distribution_details.ashx on every resume. initView
 * seeds product.num from a cart entry with the same id. add() then builds an AddAndSubView whose
 * changes write the product into the cart and recount the badge total. onResume recounts the badge
 * and rebuilds the stepper, so returning from other screens shows the current cart total.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.ProcessAdapter;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.view.AddAndSubView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class CaiPDetailsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_left_jiantou;
	private TextView tv_title_name; 
	private ImageView details_top_image;
	private TextView tv_details_vname;
	private TextView tv_batch_id;
	private TextView tv_goods_package;
	private TextView tv_goods_weight;
	private TextView tv_saving_day;
	private TextView tv_old_place;
	private TextView tv_saving_mode;
	private ImageView iv_gouwuche;
	private TextView  tv_gouwu_num;
	private TextView  tv_total_price;
	private Button btn_jiesuan;
	LinearLayout llAddAndSub;
	
	//商品信息
	ProductInfo product;
	public BaseApplication app;
	/**
	 * Accumulated only in initView; onResume counts into its own local instead.
	 */
	int number = 0;
	public List<ProductInfo> DistributionCart;
	ProcessAdapter pAdapter; 
	int product_id = 0;
	int batch_id = 0;
	
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peisong_info_details);
		app = (BaseApplication)getApplication();
		findViewById();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the detail request repeats each time the screen returns to the
		// front.
		loadDistributionDetails();
		//统计总数量
		int _total_count = 0;
		int CartSize = app.cacheCart.size();
		for (int i = 0; i < CartSize; i++) { 
			_total_count += app.cacheCart.get(i).num;
		}
		tv_gouwu_num.setText(String.valueOf(_total_count));
		// Rebuilds the stepper from product.num; the product object itself is what the stepper
		// puts into the cart.
		add();
	}
	
	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		details_top_image = (ImageView)findViewById(R.id.details_top_image);
		tv_details_vname = (TextView)findViewById(R.id.tv_details_vname);
		tv_batch_id  = (TextView)findViewById(R.id.tv_batch_id);
		tv_goods_package = (TextView)findViewById(R.id.tv_goods_package);
		tv_goods_weight= (TextView)findViewById(R.id.tv_goods_weight);
		tv_saving_day = (TextView)findViewById(R.id.saving_day);
		tv_old_place = (TextView)findViewById(R.id.old_place);
		tv_saving_mode = (TextView)findViewById(R.id.saving_mode);
		
		iv_gouwuche = (ImageView) findViewById(R.id.gouwuche);
		tv_gouwu_num = (TextView) findViewById(R.id.gouwu_num);
		tv_total_price = (TextView) findViewById(R.id.total_price);
		btn_jiesuan = (Button) findViewById(R.id.btn_jiesuan);
		llAddAndSub = (LinearLayout) findViewById(R.id.llAddAndSub);
	}
	@Override
	protected void initView() {
		// This extra is required: product is dereferenced below (id, img_url, title) with no null
		// check.
		product = (ProductInfo) getIntent().getSerializableExtra("distribution");
		batch_id = getIntent().getIntExtra("batch_id",0);
		product_id = getIntent().getIntExtra("product_id", 0);
		iv_left_jiantou.setOnClickListener(this);
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		findViewById(R.id.iv_zhongcai_process).setOnClickListener(this);
		tv_title_name.setText("详情");
		tv_total_price.setVisibility(View.GONE);
		//统计购物车总数量
		int CartSize = app.cacheCart.size();
		for (int i = 0; i < CartSize; i++) {
			number += app.cacheCart.get(i).num;
		}
		tv_gouwu_num.setText(String.valueOf(number));
		//判断是否已加入购物车
		if(app.getCacheCart().size()>0){
			for(int i=0;i<app.getCacheCart().size();i++){
				// Copying the cart quantity lets the stepper start from what is already in the
				// cart rather than the serialized value.
				if(app.getCacheCart().get(i).id==product.id){
					product.num =app.getCacheCart().get(i).num;
					break;
				}
			}
		}
		imageLoader.displayImage(product.img_url, details_top_image);
		tv_details_vname.setText(product.title);
		add();
		
	}
	
	public void add(){
		AddAndSubView viewAddAndSub = new AddAndSubView(CaiPDetailsActivity.this, 0, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(product.num);
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			
			@Override
			public void onNumChange(View view, int num) {
				product.num = num;
				if(num>0){
					// CheckExist is 1-based, so minus 1 gives the index. The product is then
					// appended, moving it to the end: with cart [A, B] and this product's id
					// matching A, CheckExist returns 1, index 0 is removed, and the cart becomes
					// [B, A].
					if(CheckExist(product.id)>0) app.cacheCart.remove(CheckExist(product.id)-1);
					app.cacheCart.add(product); 
					//购物车中最新数量
					int _total_count = 0;
					for(int i=0;i<app.cacheCart.size();i++){
						int chId = app.cacheCart.get(i).id;
						if(chId==product.id){
							if(num>0){
								app.cacheCart.get(i).num =num;
							}else{
								app.cacheCart.remove(i);
							}
						}
						int CartSize = app.cacheCart.size();
						if(CartSize>0){
							_total_count += app.cacheCart.get(i).num;
						}
					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
				}else{
					// Quantity 0 drops entries with this product's id and recounts the badge from
					// the rest.
					int count = 0;
					//购物车中最新数量
					for(int i=0;i<app.cacheCart.size();i++){
						int chId = app.cacheCart.get(i).id;
						if(chId==product.id) app.cacheCart.remove(i);
					}
					int CartSize = app.cacheCart.size();
					if(CartSize>0){
						for (int i = 0; i < CartSize; i++) {
							count += app.cacheCart.get(i).num;
						}
					}
					tv_gouwu_num.setText(String.valueOf(count));
				}
			}
		});
		llAddAndSub.removeAllViewsInLayout();
		llAddAndSub.addView(viewAddAndSub);
		
	}
	/**
	 * Changes only product.num; neither the cart nor the visible stepper is touched.
	 */
	public void refreshData(int listItems){
		product.num =  listItems;
	}
	
	/**
	 * 判断购物车是否存在 
	 * @param id 商品id
	 */
	protected int CheckExist(int id){ 
		// 0 means not found; otherwise the result is i+1 of the last match. With the id at indices
		// 0 and 2, it returns 3.
		int ExistPos = 0;
		if(app.cacheCart.size()>0){
			for(int i=0;i<app.cacheCart.size();i++){
				if(app.cacheCart.get(i).id==id) ExistPos = i+1;
			}
			return ExistPos;
		}else{
			return ExistPos;
		}
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.top_left_img:
			finish();
			break;
		case R.id.gouwuche:
			// Passed to GouWuCheActivity under "activity" so the cart screen knows which screen
			// opened it.
			ACTIVITY = "CaiPDetails";
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("activity", ACTIVITY);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), GouWuCheActivity.class);
			startActivity(intent); 
			break;
		case R.id.btn_jiesuan:
			openActivity(JieSuanActivity.class);
			break;
		case R.id.iv_zhongcai_process:
			// The process list is shown in a dialog; ProcessAdapter is given only the context
			// here, no data.
			View processView = LayoutInflater.from(this).inflate(R.layout.product_process, null);
			ListView process_list = (ListView)processView.findViewById(R.id.process_list);
			pAdapter = new ProcessAdapter(this);	
			process_list.setAdapter(pAdapter);
			Dialog procDialog = new Dialog(this,R.style.dialog);
			procDialog.setContentView(processView);
			procDialog.show();
			break;
		default:
			break;
		}
	}
	private void loadDistributionDetails(){
		
		startProgressDialog("加载中...");
		String url = Constants.APIURL + "mcsf/distribution_details.ashx?id=" + product_id + "&batch_id="+batch_id;  
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
							
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");

					// A positive code is an error whose msg is shown. Code 0 fills the detail
					// fields, and exceptions are only logged, leaving the fields unchanged.
					if (code > 0) {
						DisplayToast(msg);
					}
					else {
						tv_batch_id.setText(jsonobj.getString("batch_name"));
						tv_goods_package.setText(jsonobj.getString("pro_package"));
						tv_goods_weight.setText(jsonobj.getString("weight"));
						tv_saving_day.setText(jsonobj.getString("shelflife"));
						tv_saving_mode.setText(jsonobj.getString("storage"));
						tv_old_place.setText(jsonobj.getString("origin"));
					}
				}
				catch (Exception e) {
					Log.e("hck",e.toString());
				}
			}
				
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}
				
			public void onFinish() {
				// Closing here covers both success and failure, since the handler's onFinish
				// follows either one.
				stopProgressDialog();
			}
		});
							
	}
}
