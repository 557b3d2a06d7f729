/*
 * Fills one row per PersonAddressModel and caches the three text views in a ViewHolder kept as the
 * row's tag. Item ids are positions, so they shift when an entry is removed from the caller's
 * list.
 */
package com.sollero.yonghefarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.PersonAddressModel;

import java.util.List;

/**
 * 收货地址列表：每行收货人、电话，以及地区加详细地址。
 */
public class PersonAddressAdapter extends BaseAdapter {
	Context context;
	private List<PersonAddressModel> list;

	public PersonAddressAdapter(Context context, List<PersonAddressModel> list) {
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
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only for a new row; reused rows take the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_person_address_list_item, null);
			holder = new ViewHolder();
			holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
			holder.tv_link_tel = (TextView) convertView.findViewById(R.id.tv_link_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonAddressModel model = list.get(index);
		holder.tv_link_name.setText(model.accept_name);
		holder.tv_link_tel.setText(model.mobile);
		// Joined with one space; e.g. area "X" and address "Y" show "X Y", and a null field prints
		// as null.
		holder.tv_address.setText(model.area + " " + model.address);
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tv_link_name;
		TextView tv_link_tel;
		TextView tv_address;
	}
}
