/*
 * Binds cart entries to rows that hold a title and a newly built plus/minus control. Rows are read
 * from the list the adapter was given, while totals and removals work on app.cacheCart, matched by
 * product id. Both calls to refreshData pass the adapter's own list, so the rows redraw from
 * whatever that list holds after the change.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.view.AddAndSubView;

import java.util.List;

/**
 * Adapter for the distribution cart screen, the twin of ShoppingCartAdapter. Rows change the
 * quantities of entries in app.cacheCart and rewrite the count view; distribution has no prices.
 */
public class DistributionCartAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  /**
   * Count view owned by the caller; it is rewritten after each quantity change.
   */
  TextView tv_gouwu_num;
  private BaseApplication app;
  /**
   * Rows come from this list; it is the same object as app.cacheCart only if the caller passed
   * that list.
   */
  List<ProductInfo> cacheCart;
  
  public DistributionCartAdapter(Context context,List<ProductInfo> cacheCart,TextView tv_gouwu_num,BaseApplication app) {
	  super();
	  this.context = context;
	  this.cacheCart = cacheCart;	
	  this.inflater = LayoutInflater.from(context);
	  this.app=app;
	  this.tv_gouwu_num=tv_gouwu_num;
  }

  public int getCount() {
    return cacheCart.size();
  }

  public Object getItem(int pos) {
    return cacheCart.get(pos);
  }

  public long getItemId(int pos) {
    return pos;
  }

  public View getView(final int position, View view, ViewGroup arg2) {
	  ViewHolder holder = null;
	  if(view == null){
			view = inflater.inflate(R.layout.activity_gouwuche_list_item, null);					
			holder = new ViewHolder();
			holder.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
			holder.llAddAndSub1 = (LinearLayout) view.findViewById(R.id.llAddAndSub1);
			view.setTag(holder);
		}else{				
			holder = (ViewHolder)view.getTag();
	  }			
	    holder.tv_goods_name.setText(cacheCart.get(position).title);
	    // A new control is built per bind, so a recycled row never keeps a stale listener.
	    AddAndSubView viewAddAndSub = new AddAndSubView(context, cacheCart.get(position).num,0);
    	viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
    	viewAddAndSub.setEditTextLayoutWidth(80);
    	viewAddAndSub.setEditTextLayoutHeight(80);
    	viewAddAndSub.setNum(cacheCart.get(position).num);
	    // The listener finds the cart entry by this id, not by row position.
	    final int curId = cacheCart.get(position).id;
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {
				int _total_count =0;
			    if(num>0){//如果数量大于0
			    	 	// Writes to the adapter's own entry at the position captured when the row
			    	 	// was bound.
			    	 	cacheCart.get(position).num = num;
					    for(int i = 0; i < app.cacheCart.size(); i ++){
							  if(app.cacheCart.get(i).id == curId) {
								   app.cacheCart.get(i).num = num;
								   refreshData(cacheCart);
							  }
						      // Sums every entry after the update; e.g. entries of 2 and 3, with
						      // the first set to 4, show 7.
						      _total_count += app.cacheCart.get(i).num;
					    }
			    	}else{//否则删除当前商品
			    		// At zero, every cart entry with this id is removed, then the count is
			    		// summed over what remains, so an empty cart shows 0.
			    		for(int i = app.cacheCart.size() - 1; i >= 0; i --){
							  // Walking from the end means a removal never shifts an entry that
							  // has not been checked yet.
							  if(app.cacheCart.get(i).id == curId) {
								   app.cacheCart.remove(i);
							  }
					    }
			    		// Redraws before summing; the sum reads only app.cacheCart.
			    		refreshData(cacheCart);
						for(int i = 0;i < app.cacheCart.size(); i ++) {
							       _total_count += app.cacheCart.get(i).num;
						}
			    	}
			    tv_gouwu_num.setText(String.valueOf(_total_count));	
			}
		});
		// Removes the control from the previous bind, so the row holds exactly one.
		holder.llAddAndSub1.removeAllViewsInLayout();
		holder.llAddAndSub1.addView(viewAddAndSub);
	return view;
  }
 
  /**
   * Swaps the backing list and redraws; getView then rebinds every visible row with new controls.
   */
  public void refreshData(List<ProductInfo> listItems) {
	  this.cacheCart = listItems;
	  this.notifyDataSetChanged();
  }
  
  /**
   * Cached child views, stored as the row's tag when the row is first inflated.
   */
  public class ViewHolder{		
		LinearLayout llAddAndSub1;
		TextView tv_goods_name;
	}
  
}
