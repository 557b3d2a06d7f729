/*
 * Shows cart entries as rows with a title and an AddAndSubView quantity control. A change writes
 * the new count to the displayed entry and to the app.shoppingCart entry with the same id, then
 * puts the recomputed item count and price into the two TextViews given to the constructor. A
 * count of zero removes the entry from app.shoppingCart, and refreshData redraws the list.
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

public class ShoppingCartAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  TextView tv_gouwu_num;
  TextView total_price;
  private BaseApplication app;
  /**
   * The rows index this list by position, while the totals are always summed from
   * app.shoppingCart.
   */
  List<ProductInfo> shoppingCart;
  
  public ShoppingCartAdapter(Context context,List<ProductInfo> shoppingCart,BaseApplication app,TextView tv_gouwu_num,
		  TextView total_price) {
	  super();
	  this.context = context;
	  this.shoppingCart = shoppingCart;	
	  this.inflater = LayoutInflater.from(context);
	  this.app=app;
	  this.tv_gouwu_num=tv_gouwu_num;
	  this.total_price=total_price;
  }

  public int getCount() {
    return shoppingCart.size();
  }

  public Object getItem(int pos) {
    return shoppingCart.get(pos);
  }

  public long getItemId(int pos) {
    return pos;
  }

  public View getView(final int position, View view, ViewGroup arg2) {
	  // A local holder, taken from the tag of a recycled view or built together with a newly
	  // inflated row.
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
	    holder.tv_goods_name.setText(shoppingCart.get(position).title);
	    // The control starts at the entry's current count and is given the same count again
	    // through setNum.
	    AddAndSubView viewAddAndSub = new AddAndSubView(context, shoppingCart.get(position).num,0);
    	viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
    	viewAddAndSub.setEditTextLayoutWidth(80);
    	viewAddAndSub.setEditTextLayoutHeight(80);
    	viewAddAndSub.setNum(shoppingCart.get(position).num);
	    // Entries in app.shoppingCart are matched by this id, not by row position.
	    final int curId = shoppingCart.get(position).id;
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {
				int _total_count =0;
	    		double _total_price=0;
			    if(num>0){//如果数量大于0
			    	 	// position is the one captured when the row was bound, so the write goes
			    	 	// to the entry shown there at that time.
			    	 	shoppingCart.get(position).num = num;
					    // Updates the matching entry's num and adds each entry's num and
					    // num*sell_price into the totals.
					    for(int i = 0; i < app.shoppingCart.size(); i ++){
							  int chId = app.shoppingCart.get(i).id; 
							  if(chId == curId) {
								   if(num > 0) {
								     app.shoppingCart.get(i).num = num;
								   } else {
									   app.shoppingCart.remove(i);
								   }
								   refreshData(shoppingCart);
							  }
							    int CartSize = app.shoppingCart.size();
								if(CartSize > 0) {
								      _total_count += app.shoppingCart.get(i).num;
									 _total_price +=app.shoppingCart.get(i).num*app.shoppingCart.get(i).sell_price;
								}
					    }
						    tv_gouwu_num.setText(String.valueOf(_total_count));	
						    total_price.setText("￥"+Math.round(_total_price * 100) / 100.0+"元");
			    	}else{//否则删除当前商品
			    		// Removes every entry with this id first, then sums what remains in a
			    		// separate pass. With A at 2 × 3.0 and B at 1 × 5.0, setting A to 0 leaves
			    		// B, showing a count of 1 and "￥5.0元".
			    		for(int i = 0; i < app.shoppingCart.size(); i ++){
							  int chId = app.shoppingCart.get(i).id; 
							  if(chId == curId) {
								   app.shoppingCart.remove(i);
								   refreshData(shoppingCart);
							  }
					    }
			        	int CartSize = app.shoppingCart.size();
						if(CartSize > 0) {
							for(int i = 0;i < CartSize; i ++) {
								       _total_count += app.shoppingCart.get(i).num;
									 _total_price +=app.shoppingCart.get(i).num*app.shoppingCart.get(i).sell_price;
							}
						}
			    	 tv_gouwu_num.setText(String.valueOf(_total_count));	
			    	 total_price.setText("￥"+Math.round(_total_price * 100) / 100.0+"元");
			    	}
			}
		});
		// Drops the control from the row's earlier binding so only the new one is shown.
		holder.llAddAndSub1.removeAllViewsInLayout();
		holder.llAddAndSub1.addView(viewAddAndSub);
	return view;
  }
 
  /**
   * Replaces the displayed list and triggers a redraw.
   */
  public void refreshData(List<ProductInfo> listItems) {
	  this.shoppingCart = listItems;
	  this.notifyDataSetChanged();
  }
  
  public class ViewHolder{		
		LinearLayout llAddAndSub1;
		TextView tv_goods_name;
	}
  
  
  /**
   * Returns the 1-based index of the last cart entry with this id, or 0 when the id is absent or
   * the cart is empty.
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
