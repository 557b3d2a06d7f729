/*
 * Feeds a gallery of ProductInfo items, showing each item's image through the shared ImageLoader
 * and its title underneath. getView inflates a row once and keeps its child views in a ViewHolder
 * stored as the view's tag. A recycled row is reset before the next product's image and title are
 * bound to it.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainGalleryAdapter extends BaseAdapter {
	Context context;
	private List<ProductInfo> list;
	int layoutId;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ViewHolder viewHolder;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;

	public MainGalleryAdapter(Context context, List<ProductInfo> list,
			ImageLoader _imageLoader, DisplayImageOptions _options) {
		this.context = context;
		this.list = list;
		mImageLoader = _imageLoader;
		mOptions = _options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// New rows are inflated and their views found once; after that the tag supplies the
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_main_gallery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.main_gallery_item_image);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.main_gallery_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder); // Clear previous image, text
		}

		// The image comes from the item's img_url through the ImageLoader and options passed in
		// the constructor.
		mImageLoader.displayImage(list.get(index).img_url,
				viewHolder.imageView, mOptions);

		viewHolder.textView.setText(list.get(index).title);

		return convertView;
	}

	/**
	 * Sets the bitmap to null and the title to empty, so a reused row does not keep the previous
	 * product's content until the new values are set.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.imageView.setImageBitmap(null);
		viewHolder.textView.setText("");
	}

	/**
	 * Static so it holds no reference to the adapter; it only caches the two child views.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
