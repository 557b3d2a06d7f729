/*
 * Binds Orders entries to order-history rows and reuses each row's ViewHolder. On every bind it
 * empties the row's thumbnail container and refills it with one new ImageView per order_goods
 * item. Each image is given a fixed size and right margin through Utils.dp2px and is filled from
 * its img_url by the caller's loader and options. The text fields come straight from add_time_str,
 * status_desc and order_quantity.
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

/**
 * Adapter for distribution order history, the twin of ShoppingOrderAdapter. Each row shows the
 * time, status, quantity and a strip of goods thumbnails; distribution orders carry no amount.
 */
public class DistributionOrdersAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference; the caller must call notifyDataSetChanged after changing it.
	 */
	List<Orders> orderList;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	
	public DistributionOrdersAdapter(Context context,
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
		if(view == null) 
		{
			view = LayoutInflater.from(context).inflate(R.layout.activity_distribution_orders_list_item, null);
			holder = new ViewHolder();
			
			holder.buy_time = (TextView) view.findViewById(R.id.buy_time);
			holder.peisong_total_num = (TextView) view.findViewById(R.id.peisong_total_num);
			holder.peisong_state = (TextView) view.findViewById(R.id.peisong_state);
			holder.rl_product_list = (LinearLayout) view.findViewById(R.id.rl_product_list);
			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
		// Clears the thumbnails a recycled row still holds from its previous order.
		holder.rl_product_list.removeAllViews();
		List<OrderGoods> goodsList=orderList.get(pos).order_goods;
		// With null goods the container stays empty after the clear above.
		if (goodsList!=null) {
			for (int i = 0; i < goodsList.size(); i++) {
				String strUrl=goodsList.get(i).img_url;
				ImageView imageViewState = new ImageView(context); 
				// 50 by 50 before conversion, with a right margin of 10 between thumbnails.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(context, 50), Utils.dp2px(context, 50));
				lp.setMargins(0, 0, Utils.dp2px(context, 10), 0);
				imageViewState.setLayoutParams(lp);
				// Each view gets its own request, so thumbnails fill in as they load.
				mImageLoader.displayImage(strUrl, imageViewState, mOptions);
				holder.rl_product_list.addView(imageViewState);
			}
		}
		holder.buy_time.setText(orderList.get(pos).add_time_str);
		holder.peisong_state.setText(orderList.get(pos).status_desc);
		// Appending an empty string gives setText text whatever the field's type, so a numeric
		// quantity is never read as a string resource id.
		holder.peisong_total_num.setText(orderList.get(pos).order_quantity+"");
		return view;
	}
	/**
	 * Cached child views, set as the row's tag when the row is inflated.
	 */
	public class ViewHolder 
    {
		TextView buy_time;
		TextView peisong_total_num;
		TextView peisong_state;
		LinearLayout rl_product_list;
    }
}
