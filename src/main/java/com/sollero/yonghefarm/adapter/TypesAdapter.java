/*
 * Binds category titles into a column and paints one row as selected. setSelectedPosition only
 * stores the index; the caller has to call notifyDataSetChanged so that getView repaints the rows.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.List;

/**
 * 左侧类别栏。选中的一行白底绿字，其余灰底深色字；起始选中第一行，与界面默认加载的类别一致。
 */
public class TypesAdapter extends BaseAdapter {
	Context context;
	List<ProductInfo> typeList;
	/**
	 * Index into typeList; a value outside 0 to size-1 leaves every row unselected.
	 */
	private int selectedPosition = 0;

	public TypesAdapter(Context context, List<ProductInfo> typeList) {
		this.context = context;
		this.typeList = typeList;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int pos) {
		return typeList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_zhonglei_list_item, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_type.setText(typeList.get(position).title);
		// Both branches set the background and text colour, since a reused row may still carry the
		// colours of the other state.
		if (position == selectedPosition) {
			view.setBackgroundColor(Color.WHITE);
			holder.tv_type.setTextColor(0xff2e7d32);
		} else {
			view.setBackgroundColor(0xffe0e0e0);
			holder.tv_type.setTextColor(0xff333333);
		}
		return view;
	}

	/**
	 * Holds the row's title view, kept as its tag.
	 */
	public class ViewHolder {
		TextView tv_type;
	}
}
