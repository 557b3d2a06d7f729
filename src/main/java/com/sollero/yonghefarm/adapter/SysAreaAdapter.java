/*
 * Shows SysAreaModel entries by title, one text view per row. getItem returns the model itself, so
 * a click handler can read the chosen area.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.SysAreaModel;

import java.util.List;

/**
 * 省、市、区选择列表：每行一个地区名。
 */
public class SysAreaAdapter extends BaseAdapter {
	Context context;
	private List<SysAreaModel> list;

	public SysAreaAdapter(Context context, List<SysAreaModel> list) {
		this.context = context;
		this.list = list;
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
		// Ids are positions, so they change whenever the caller swaps the list.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Reused rows skip inflation and only have their title replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_area_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_area_name))
				.setText(list.get(index).title);
		return convertView;
	}
}
