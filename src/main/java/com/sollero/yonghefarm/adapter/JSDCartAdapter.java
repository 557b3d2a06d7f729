/*
 * Shows a list of ProductInfo rows, each with an image, a title and an AddAndSubView quantity
 * stepper; the price view is hidden. When a stepper changes, the listener writes the new count
 * back to the row and adds, updates or removes the entry with the same id in app.cacheCart. It
 * then shows the summed quantity of app.cacheCart in tv_gouwu_num and rebinds the list through
 * refreshData. A product added to app.cacheCart is the row's own ProductInfo object, so the row
 * and the cart entry share one num field.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.view.AddAndSubView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JSDCartAdapter extends BaseAdapter {
	Context context;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	LayoutInflater inflater;
	List<ProductInfo> distributionCart;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	ViewHolder holder;
	private BaseApplication app;
	/**
	 * Badge that the listener fills with the total quantity of every entry in app.cacheCart.
	 */
	TextView tv_gouwu_num;
	
	
	/**
	 * The list is kept by reference, so changes made to it elsewhere show up after the next
	 * notifyDataSetChanged.
	 */
	public JSDCartAdapter(Context context, List<ProductInfo> distributionCart,
			ImageLoader _imageLoader, DisplayImageOptions _options,BaseApplication app, TextView tv_gouwu_num) {
		this.context = context;
		this.distributionCart = distributionCart;
		mImageLoader = _imageLoader;
		mOptions = _options;
		inflater = LayoutInflater.from(context);
		this.app =  app;
		this.tv_gouwu_num = tv_gouwu_num;
	}

	@Override
	public int getCount() {
		return distributionCart.size();
	}

	@Override
	public Object getItem(int index) {
		return distributionCart.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated and their child views looked up only once; recycled rows get their
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_vinfo_list_item,
					null);
			holder = new ViewHolder();
			holder.llAddAndSub = (LinearLayout) convertView
					.findViewById(R.id.llAddAndSub);
			holder.iv_vegetable_image = (ImageView) convertView
					.findViewById(R.id.iv_vegetable_image);
			holder.tv_vegetable_name = (TextView) convertView
					.findViewById(R.id.tv_vegetable_name);
			holder.tv_vegetable_price = (TextView) convertView
					.findViewById(R.id.tv_vegetable_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mImageLoader.displayImage(
				distributionCart.get(position).img_url,
				holder.iv_vegetable_image, mOptions);
		holder.tv_vegetable_name
				.setText(distributionCart.get(position).title);
		// INVISIBLE rather than GONE, so the price slot keeps its space and rows line up with the
		// priced layout.
		holder.tv_vegetable_price
				.setVisibility(View.INVISIBLE);
		// A fresh stepper is built on every bind and swapped into llAddAndSub at the end, so a
		// recycled row never keeps a listener bound to an older position.
		AddAndSubView viewAddAndSub = new AddAndSubView(context,
				distributionCart.get(position).num, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,
				R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(distributionCart.get(position).num);
		// Captured at bind time so the listener acts on this row's product even after the view is
		// recycled.
		final int curId = distributionCart.get(position).id;
		final ProductInfo pi = distributionCart.get(position);
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChange(View view, int num) {
				if(num > 0) {
					
					int _total_count = 0;
					
					distributionCart.get(position).num = num;
					// CheckExist returns a 1-based position, or 0 when the id is absent; with a
					// cart of ids [5, 9], CheckExist(9) gives 2.
					int Exist = CheckExist(curId);
					if(Exist <= 0) {
						app.cacheCart.add(pi);
					}
					// One pass both sets the matching entry's count and adds every entry's num to
					// the total; entries with counts 2 and 3 give a badge of 5.
					for(int i = 0; i < app.cacheCart.size(); i++){
							int chId = app.cacheCart.get(i).id;
							if(chId == curId){
								if(num > 0) {
									app.cacheCart.get(i).num = num;
								}else{
									app.cacheCart.remove(i);
								}
							}
							
							int CartSize = app.cacheCart.size();
							if (CartSize > 0) {
								_total_count += app.cacheCart.get(i).num;
							}
					}
					
					
					tv_gouwu_num.setText(String.valueOf(_total_count));
				}else{
					int count = 0;
					
					for(int i = 0; i < app.cacheCart.size();i++){
							int chId = app.cacheCart.get(i).id;
							if(chId == curId){
								
								app.cacheCart.remove(i);
							}
					}
					int CartSize = app.cacheCart.size();
					if(CartSize > 0){
						for (int i = 0; i < CartSize; i++) {
							count += app.cacheCart.get(i).num;
						}
					}
					tv_gouwu_num.setText(String.valueOf(count));
					
				}
				// Passes the same list back, which only triggers notifyDataSetChanged so every row
				// redraws.
				refreshData(distributionCart);
			}
		});
		// Drops the stepper left over from the row's previous bind before adding the new one.
		holder.llAddAndSub.removeAllViewsInLayout();
		holder.llAddAndSub.addView(viewAddAndSub);
		return convertView;
	}
	
	public class ViewHolder{
		LinearLayout llAddAndSub;
		ImageView iv_vegetable_image;
		TextView tv_vegetable_name, tv_vegetable_price;
	}
	
	public void refreshData(List<ProductInfo> listItems) {
		this.distributionCart = listItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Scans the whole cart, so if an id appears more than once the last match decides the result;
	 * an empty cart returns 0.
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;
		int CartSize = app.cacheCart.size();
		if (CartSize > 0) {

			for (int i = 0; i < CartSize; i++) {
				if (app.cacheCart.get(i).id == id) {
					ExistPos = i + 1;
				}
			}

			return ExistPos;
		} else {

			return ExistPos;
		}

	}
}
