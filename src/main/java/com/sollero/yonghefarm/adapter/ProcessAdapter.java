/*
 * Serves STAGES as list rows: the first cell of each pair is the stage name and the second is its
 * period. getItem returns the two-element array for a row.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.yonghefarm.R;

/**
 * 种植过程对话框的列表。调用处不传数据，阶段是固定的：每行阶段名和所在时段。
 */
public class ProcessAdapter extends BaseAdapter {
	Context context;

	// 阶段名，时段
	private static final String[][] STAGES = {
		{ "育苗", "第1-20天" },
		{ "定植", "第21-25天" },
		{ "田间管理", "第26-50天" },
		{ "采收", "第51-55天" },
		{ "配送", "采收当天" },
	};

	public ProcessAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows the table, so a new STAGES row adds a list row.
		return STAGES.length;
	}

	@Override
	public Object getItem(int index) {
		return STAGES[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// No ViewHolder is used: both text views are looked up on each bind, and reused rows only
		// get new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.process_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_process_name)).setText(STAGES[index][0]);
		((TextView) convertView.findViewById(R.id.tv_procsee_time)).setText(STAGES[index][1]);
		return convertView;
	}
}
