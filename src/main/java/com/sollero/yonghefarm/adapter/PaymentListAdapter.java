/*
 * Shows the payment methods as rows with a title, an icon and a RadioButton. The checked state of
 * each row comes from the static isSelected map, keyed by position. The constructor calls init,
 * which refills that map with false for every position, so each new adapter clears the selection.
 * getView reads the map for every row it binds, so every shown position needs an entry in it.
 */
package com.sollero.yonghefarm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.Payment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 付款方式列表
 */
@SuppressLint("UseSparseArrays")
public class PaymentListAdapter extends BaseAdapter {

	/**
	 * Public and static, so one map is shared across all instances and can be read or changed
	 * without an adapter reference.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	private Context context;
	private List<Payment> PaymentList;
	/**
	 * Public and reassigned on every getView call, so it only holds the holder of the row bound
	 * last.
	 */
	public ViewHolder holder;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;

	public PaymentListAdapter(Context _context, List<Payment> _PaymentList,
			ImageLoader _imageLoader, DisplayImageOptions _options) {
		PaymentList = _PaymentList;
		context = _context;
		mImageLoader = _imageLoader;
		mOptions = _options;
		init();
	}

	/**
	 * Creates a new map and marks positions 0 to size − 1 as unselected; a list of 3 methods gives
	 * {0=false, 1=false, 2=false}.
	 */
	public void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < PaymentList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return PaymentList.size();
	}

	@Override
	public Object getItem(int position) {
		return PaymentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once, and their views are found once and kept in the holder stored as
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_payment_list, null);

			holder.tv_zhifu_name = (TextView) convertView
					.findViewById(R.id.tv_zhifu_name);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.item_cb = (RadioButton) convertView
					.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_zhifu_name.setText(PaymentList.get(position).title);
		mImageLoader.displayImage(PaymentList.get(position).img_url,
				holder.iv_icon, mOptions);
		// The checked state is always taken from isSelected rather than left on the reused
		// RadioButton, so recycled rows show the map's value for their position.
		holder.item_cb.setChecked(isSelected.get(position));
		return convertView;
	}

	/**
	 * Static so it holds no reference to the adapter; it only caches the row's three child views.
	 */
	public static class ViewHolder {
		ImageView iv_icon;
		TextView tv_zhifu_name;
		RadioButton item_cb;
	}
}
