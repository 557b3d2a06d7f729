/*
 * Binds a list of Orders to read-only rows showing the order time, status text, "￥" amount and
 * quantity. Each row also has a strip with one thumbnail per OrderGoods, rebuilt on every bind and
 * loaded through ImageLoader. The adapter changes neither the orders nor any shared state.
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

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.OrderGoods;
import com.sollero.yonghefarm.entity.Orders;
import com.sollero.yonghefarm.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShoppingOrderAdapter extends BaseAdapter {
	Context context;
	List<Orders> orderList;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	
	public ShoppingOrderAdapter(Context context,
			List<Orders> orderList, ImageLoader mImageLoader,
			DisplayImageOptions mOptions) {
		super();
		this.context = context;
		this.orderList = orderList;
		this.mImageLoader = mImageLoader;
		this.mOptions = mOptions;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int pos) {
		return orderList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches child views only for new rows; recycled rows reuse the tagged
		// ViewHolder.
		if(view == null) 
		{
			view = LayoutInflater.from(context).inflate(R.layout.activity_shoppingdindan_list, null);
			holder = new ViewHolder();
			
			holder.buy_time = (TextView) view.findViewById(R.id.buy_time);
			holder.shopping_num = (TextView) view.findViewById(R.id.shopping_num);
			holder.shopping_state = (TextView) view.findViewById(R.id.shopping_state);
			holder.shopping_total_price = (TextView) view.findViewById(R.id.shopping_total_price);
			holder.rl_product_list = (LinearLayout) view.findViewById(R.id.rl_product_list);
			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
		List<OrderGoods> goodsList=orderList.get(pos).order_goods;
		if (goodsList!=null) {
			// Clears the thumbnails added when this recycled row showed another order. The strip
			// is rebuilt only when order_goods is non-null.
			holder.rl_product_list.removeAllViews();
			for (int i = 0; i < goodsList.size(); i++) {
				String strUrl=goodsList.get(i).img_url;
				ImageView imageViewState = new ImageView(context); 
				// Each thumbnail gets a 50 by 50 size and a right margin of 10, all passed through
				// Utils.dp2px with the context.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(context, 50), Utils.dp2px(context, 50));
				lp.setMargins(0, 0, Utils.dp2px(context, 10), 0);
				imageViewState.setLayoutParams(lp);
				// The image is loaded into the new view with the shared options.
				mImageLoader.displayImage(strUrl, imageViewState, mOptions);
				holder.rl_product_list.addView(imageViewState);
			}
		}
		holder.buy_time.setText(orderList.get(pos).add_time_str);
		holder.shopping_state.setText(orderList.get(pos).status_desc);
		holder.shopping_total_price.setText("￥"+orderList.get(pos).order_amount);
		// Appending "" passes a String, because setText with an int would be read as a resource
		// id.
		holder.shopping_num.setText(orderList.get(pos).order_quantity+"");
		return view;
	}
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder 
    {
		TextView buy_time;
		TextView shopping_num;
		TextView shopping_state;
		TextView shopping_total_price;
		LinearLayout rl_product_list;
    }
}
