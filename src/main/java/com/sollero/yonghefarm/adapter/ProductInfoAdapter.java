/*
 * Binds a list of ProductInfo to rows that each show an image loaded through ImageLoader, a title,
 * a "￥" price and a new AddAndSubView quantity control. When a quantity changes, the listener
 * stores it on the product and updates app.shoppingCart, the application-wide cart list that
 * ShoppingCartAdapter also edits. It then adds up the cart's item count and price, writes them
 * into the two TextViews passed to the constructor, and calls refreshData so the list redraws.
 * CheckExist finds a product's place in that cart.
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

public class ProductInfoAdapter extends BaseAdapter{
	Context context;
	List<ProductInfo> ProductList;
	LayoutInflater inflater;
	/**
	 * Views owned by the host screen; they receive the cart's total count and total price after
	 * each quantity change.
	 */
	TextView tv_gouwu_num;
	TextView tv_total_price;
	/**
	 * Held on the instance and reassigned on every getView call; the listener below never reads
	 * it.
	 */
	ViewHolder holder;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	private BaseApplication app;
	public ProductInfoAdapter(Context context, List<ProductInfo> ProductList,TextView num,TextView totalPrice ,ImageLoader  _imageLoader,
	        DisplayImageOptions _options,BaseApplication app) {
		super();
		this.context = context;
		this.ProductList = ProductList;
		this.mImageLoader = _imageLoader;
	    this.mOptions = _options;
		tv_gouwu_num = num;
		tv_total_price = totalPrice;
		this.inflater = LayoutInflater.from(context);
		this.app=app;
	}

	@Override
	public int getCount() {
		return ProductList.size();
	}

	@Override
	public Object getItem(int pos) {
		return ProductList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row position doubles as the id.
		return pos;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		  // The row layout is inflated only for a new view; recycled rows reuse the child views
		  // cached in the ViewHolder tag.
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
			mImageLoader.displayImage(ProductList.get(position).img_url, holder.iv_vegetable_image, mOptions);
	    	holder.tv_vegetable_name.setText(ProductList.get(position).title);
	    	
	    	holder.tv_vegetable_price.setText("￥"+ProductList.get(position).sell_price);
	    	// A new control is built on every bind, starting from the product's stored num, and
	    	// replaces the old one at the end of getView.
	    	AddAndSubView viewAddAndSub = new AddAndSubView(context, 0,0);
	    	viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
	    	viewAddAndSub.setEditTextLayoutWidth(80);
	    	viewAddAndSub.setEditTextLayoutHeight(80);
	    	viewAddAndSub.setNum(ProductList.get(position).num);
			final int curId = ProductList.get(position).id;
			// pi is the same object as the list entry, so the num written just below is also seen
			// on the object put into the cart.
			final ProductInfo pi = ProductList.get(position);
	    	viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
	    		@Override
	    		public void onNumChange(View view, int num) {
				// Stores the count on the product so the row shows it again after
				// notifyDataSetChanged.
				ProductList.get(position).num = num;

				int _total_count =0;
	    		double _total_price=0;
				if(num>0){//如果数量大于0
					System.out.println("num"+num);
					// CheckExist is 1-based, so subtract 1 to get the index. For a cart [A, B]
					// where A changes, it returns 1, index 0 is removed, and adding pi gives [B,
					// A], with the product listed once, at the end.
					if(CheckExist(ProductList.get(position).id)>0){
						app.shoppingCart.remove(CheckExist(ProductList.get(position).id)-1);
					}
					 app.shoppingCart.add(pi);
					  // Sets the matching entry's num and adds num and sell_price*num over every
					  // entry into the totals.
					  for(int i = 0; i < app.shoppingCart.size(); i ++){
							  int chId = app.shoppingCart.get(i).id; 
							  if(chId == curId) {
								   if(num > 0) {
									   app.shoppingCart.get(i).num = num;
								   } else {
									   app.shoppingCart.remove(i);
								   }
								   //刷新UI
								   refreshData(ProductList);
							  }
							    int CartSize = app.shoppingCart.size();
					            if(CartSize > 0) {
					                  _total_count +=app.shoppingCart.get(i).num;
					                 _total_price +=app.shoppingCart.get(i).sell_price*app.shoppingCart.get(i).num;
					            }
					    }
					    tv_gouwu_num.setText(String.valueOf(_total_count));
					    // Rounds the total to two decimals: 12.345 becomes 1234.5, rounds to 1235
					    // and divides back to 12.35, shown as "￥12.35元".
					    tv_total_price.setText("￥"+Math.round(_total_price * 100) / 100.0+"元");
				}else{//否则删除当前商品
					  // A count of 0 removes the cart entry with this product's id and sums the
					  // entries as the loop goes.
					  for(int i = 0; i < app.shoppingCart.size(); i ++){
							  int chId = app.shoppingCart.get(i).id; 
							  if(chId == curId) {
								   if(num > 0) {
								     app.shoppingCart.get(i).num = num;
								   } else {
									   app.shoppingCart.remove(i);
								   }
								   refreshData(ProductList);
							  }
							    int CartSize = app.shoppingCart.size();
							    // the removed item may have been the last one
							    if(i < CartSize) {
								      _total_count +=app.shoppingCart.get(i).num;
									 _total_price +=app.shoppingCart.get(i).sell_price*app.shoppingCart.get(i).num;
								}
					    }
					    tv_gouwu_num.setText(String.valueOf(_total_count));
					    tv_total_price.setText("￥"+Math.round(_total_price * 100) / 100.0+"元");
		    	 }
			}
		});
		// Clears the control left by the row's earlier binding before adding the new one.
		holder.llAddAndSub.removeAllViewsInLayout();
		holder.llAddAndSub.addView(viewAddAndSub);
		return view;
	}
	
	/**
	 * Swaps in the given list and asks the ListView to call getView again for the visible rows.
	 */
	public void refreshData(List<ProductInfo> listItems) {
		  this.ProductList = listItems;
		  this.notifyDataSetChanged();
    }
	
	public class ViewHolder{
		LinearLayout llAddAndSub;
		ImageView iv_vegetable_image;
		TextView tv_vegetable_name;
		TextView tv_vegetable_price;
	}
	
	/**
	 * Scans the whole cart and returns the 1-based index of the last entry with this id, or 0 when
	 * the id is absent or the cart is empty. An id found at index 2 gives 3.
	 */
	protected int CheckExist(int id){
		int ExistPos=0;
		if(app.shoppingCart.size()>0){
			for (int i = 0; i < app.shoppingCart.size(); i++) {
				if (app.shoppingCart.get(i).id==id) {
					ExistPos=i+1;
				}
			}
			return ExistPos;
		}else{
			return ExistPos;
		}
	}
	
	
}
