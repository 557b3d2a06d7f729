/*
 * Backs a list view with IndexInfo items and reuses rows through a ViewHolder tag, so child
 * lookups happen only when a row is first inflated. The list is held by reference, so a caller
 * that changes it has to call notifyDataSetChanged itself.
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
import com.sollero.yonghefarm.entity.IndexInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页资讯列表：每行图片、标题和摘要。
 */
public class LifeInfoAdapter extends BaseAdapter {
	Context context;
	private List<IndexInfo> list;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;

	public LifeInfoAdapter(Context context, List<IndexInfo> list,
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
		// The position doubles as the id, so ids are not stable across list changes.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Null only for a row not yet created; a reused row brings its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_life_info = (ImageView) convertView
					.findViewById(R.id.iv_life_info);
			viewHolder.tv_caipu = (TextView) convertView
					.findViewById(R.id.tv_caipu);
			viewHolder.tv_introduce = (TextView) convertView
					.findViewById(R.id.tv_introduce);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, so a reused row's image view is pointed at the current item's url.
		mImageLoader.displayImage(list.get(index).img_url,
				viewHolder.iv_life_info, mOptions);
		viewHolder.tv_caipu.setText(list.get(index).title);
		viewHolder.tv_introduce.setText(list.get(index).zhaiyao);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView iv_life_info;
		TextView tv_caipu;
		TextView tv_introduce;
	}
}
