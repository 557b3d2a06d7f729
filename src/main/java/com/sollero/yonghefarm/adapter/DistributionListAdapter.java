/*
 * Shows catalogue rows with an image, a title and, for members, a quantity control whose listener
 * keeps app.cacheCart in step. On a positive quantity the listener drops any cart entry with the
 * same id, appends the row's own ProductInfo, sets num on the matches and sums all quantities for
 * the badge. On zero it removes the matching entries instead. Because the cart keeps the row
 * object itself, a later change to num on either side is seen by both.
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

/**
 * Adapter for the distribution list, the twin of ProductInfoAdapter. A member's (group_id 2 and
 * up) plus/minus control writes the chosen quantity into the shared app.cacheCart and rewrites the
 * count badge. A non-member's rows have no control; PeiSongActivity already tells them why.
 */
public class DistributionListAdapter extends BaseAdapter{
	Context context;
	/**
	 * Compared against 2 on each bind to decide whether the control is added.
	 */
	int group_id;
	List<ProductInfo> DistributionList;
	LayoutInflater inflater;
	TextView tv_gouwu_num;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	private BaseApplication app;
	public DistributionListAdapter(Context context, int group_id, List<ProductInfo> DistributionList,TextView num,
			ImageLoader  _imageLoader, DisplayImageOptions _options,BaseApplication app) {
		super();
		this.context = context;
		this.group_id = group_id;
		this.DistributionList = DistributionList;
		this.mImageLoader = _imageLoader;
	    this.mOptions = _options;
		tv_gouwu_num = num;
		this.inflater = LayoutInflater.from(context);
		this.app=app;
	}

	@Override
	public int getCount() {
		return DistributionList.size();
	}

	@Override
	public Object getItem(int pos) {
		return DistributionList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		  ViewHolder holder = null;
		  if(view == null){
				view = inflater.inflate(R.layout.activity_vinfo_list_item, null);					
				holder = new ViewHolder();
				holder.llAddAndSub = (LinearLayout) view.findViewById(R.id.llAddAndSub);
				holder.iv_vegetable_image = (ImageView)view.findViewById(R.id.iv_vegetable_image);
				holder.tv_vegetable_name = (TextView)view.findViewById(R.id.tv_vegetable_name);
				holder.tv_vegetable_price = (TextView)view.findViewById(R.id.tv_vegetable_price);
				view.setTag(holder);
			}else{				
				holder = (ViewHolder)view.getTag();
		  }	
			// Loads the image asynchronously with the loader and options the caller passed in.
			mImageLoader.displayImage(DistributionList.get(position).img_url, holder.iv_vegetable_image, mOptions);
	    	holder.tv_vegetable_name.setText(DistributionList.get(position).title);
	    	// 配送商品没有价格（会员卡计量），价格位保留空白
	    	holder.tv_vegetable_price.setVisibility(View.INVISIBLE);
	    	// Cleared before the member check, so a recycled row never keeps a control from its
	    	// previous bind.
	    	holder.llAddAndSub.removeAllViewsInLayout();
	    	// 非会员只浏览，不加购物车
	    	if(group_id < 2){
	    		return view;
	    	}
	    	// Starts at 0; setNum then shows the row's current quantity.
	    	AddAndSubView viewAddAndSub = new AddAndSubView(context, 0,0);
	    	viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
	    	viewAddAndSub.setEditTextLayoutWidth(80);
	    	viewAddAndSub.setEditTextLayoutHeight(80);
	    	viewAddAndSub.setNum(DistributionList.get(position).num);
			final int curId = DistributionList.get(position).id;
			// pi is the list's own object, so the cart entry and the row share one num field.
			final ProductInfo pi = DistributionList.get(position);
	    	viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
	    		@Override
	    		public void onNumChange(View view, int num) {
				// Set first, so the row keeps the value even when its cart entry is removed.
				DistributionList.get(position).num = num;

				int _total_count =0;
				if(num>0){//如果数量大于0
					// CheckExist is 1-based, so the -1 turns it into an index; e.g. a match at
					// index 2 returns 3, and remove(2) drops it before pi is appended.
					if(CheckExist(DistributionList.get(position).id)>0){
						app.cacheCart.remove(CheckExist(DistributionList.get(position).id)-1);
					}
					 // Re-adding moves this product to the end of the cart.
					 app.cacheCart.add(pi);
					  for(int i = 0; i < app.cacheCart.size(); i ++){
							  int chId = app.cacheCart.get(i).id; 
							  if(chId == curId) {
								   app.cacheCart.get(i).num = num;
								   //刷新UI
								   refreshData(DistributionList);
							  }
					          // Counts every entry; e.g. cart quantities of 1 and 4 put 5 on the
					          // badge.
					          _total_count +=app.cacheCart.get(i).num;
					    }
				}else{//否则删除当前商品
					  // Reached for zero or below; matching entries are removed and the rest are
					  // summed.
					  for(int i = 0; i < app.cacheCart.size(); i ++){
							  int chId = app.cacheCart.get(i).id; 
							  if(chId == curId) {
								   app.cacheCart.remove(i);
								   refreshData(DistributionList);
							  }
							    // the removed item may have been the last one
							    if(i < app.cacheCart.size()) {
								      _total_count +=app.cacheCart.get(i).num;
								}
					    }
		    	 }
				// The badge shows the total quantity across the cart, not the number of products.
				tv_gouwu_num.setText(String.valueOf(_total_count));
			}
		});
		holder.llAddAndSub.addView(viewAddAndSub);
		return view;
	}
	
	/**
	 * Replaces the backing list and asks the list view to redraw every row. The listener calls
	 * this with the same list.
	 */
	public void refreshData(List<ProductInfo> listItems) {
		  this.DistributionList = listItems;
		  this.notifyDataSetChanged();
    }
	
	/**
	 * Cached child views of one row, kept as the row's tag.
	 */
	public class ViewHolder{
		LinearLayout llAddAndSub;
		ImageView iv_vegetable_image;
		TextView tv_vegetable_name;
		TextView tv_vegetable_price;
	}
	
	/**
	 * Returns the 1-based position of the last cart entry with this id, or 0 when there is no
	 * match or the cart is empty.
	 */
	protected int CheckExist(int id){
		int ExistPos=0;
		for (int i = 0; i < app.cacheCart.size(); i++) {
			if (app.cacheCart.get(i).id==id) {
				// Overwritten on each match, so the last one wins; e.g. ids [5, 7, 5] searched for
				// 5 give 3.
				ExistPos=i+1;
			}
		}
		return ExistPos;
	}
	
	
}
