/*
 * Shows a list of ProductInfo rows with image, title, price and an AddAndSubView quantity stepper.
 * When a stepper changes, the listener writes the count back to the row and keeps app.shoppingCart
 * in step by id. It adds the product if CheckExist finds no entry, updates its count, or removes
 * it when the count drops to zero or less. Each change also recomputes the total quantity into
 * tv_gouwu_num and the total cost into total_price, then rebinds the list through refreshData.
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

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;
import com.sollero.yonghefarm.view.AddAndSubView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JSSCartAdapter extends BaseAdapter {
	Context context;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	LayoutInflater inflater;
	List<ProductInfo> shoppingCart;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	ViewHolder holder;
	private BaseApplication app;
	TextView tv_gouwu_num;
	/**
	 * Shows the cart's total cost, the sum of num × sell_price over app.shoppingCart.
	 */
	TextView total_price;
	

	public JSSCartAdapter(Context context, List<ProductInfo> shoppingCart,
			ImageLoader _imageLoader, DisplayImageOptions _options,
			BaseApplication app, TextView tv_gouwu_num,TextView total_price) {
		this.context = context;
		this.shoppingCart = shoppingCart;
		mImageLoader = _imageLoader;
		mOptions = _options;
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.tv_gouwu_num = tv_gouwu_num;
		this.total_price = total_price;
	}

	@Override
	public int getCount() {
		return shoppingCart.size();
	}

	@Override
	public Object getItem(int index) {
		return shoppingCart.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_vinfo_list_item,
					null);
			holder = new ViewHolder();
			holder.llAddAndSub = (LinearLayout) convertView
					.findViewById(R.id.llAddAndSub);
			holder.iv_vegetable_image = (ImageView) convertView
					.findViewById(R.id.iv_vegetable_image);
			holder.tv_vegetable_name = (TextView) convertView
					.findViewById(R.id.tv_vegetable_name);
			holder.tv_vegetable_price = (TextView) convertView
					.findViewById(R.id.tv_vegetable_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mImageLoader.displayImage(
				shoppingCart.get(position).img_url,
				holder.iv_vegetable_image, mOptions);
		holder.tv_vegetable_name
				.setText(shoppingCart.get(position).title);
		holder.tv_vegetable_price
				.setText("￥" + shoppingCart.get(position).sell_price);
		// A new stepper is created on every bind and replaces the old one in llAddAndSub, so the
		// listener always captures the current position and product.
		AddAndSubView viewAddAndSub = new AddAndSubView(context,
				shoppingCart.get(position).num, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,
				R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(shoppingCart.get(position).num);
		// Kept as finals so the listener still knows which product it belongs to after the view is
		// recycled.
		final int curId = shoppingCart.get(position).id;
		final ProductInfo pi = shoppingCart.get(position);
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChange(View view, int num) {
				// Declared outside both branches because each branch ends by writing both the
				// count and the price views.
				int _total_count = 0;
				double _total_price = 0;
				if (num > 0) {

					shoppingCart.get(position).num = num;
					// A result of 0 means the id is not in app.shoppingCart, so the row's own
					// ProductInfo object is added and then shares its num with the cart.
					int Exist = CheckExist(curId);
					if(Exist <= 0) {
						app.shoppingCart.add(pi);
					}
					// Updates the matching entry while adding every entry to both totals; counts 2
					// at 3.5 and 1 at 4.25 give a count of 3 and a price of 11.25.
					for (int i = 0; i < app.shoppingCart.size(); i++) {
							int chId = app.shoppingCart.get(i).id;
							if (chId == curId) {
								if (num > 0) {
									app.shoppingCart.get(i).num = num;
								} else {
									app.shoppingCart.remove(i);
								}
							}

							int CartSize = app.shoppingCart.size();
							if (CartSize > 0) {
								_total_count += app.shoppingCart.get(i).num;
								_total_price += app.shoppingCart.get(i).num
										* app.shoppingCart.get(i).sell_price;
							}
					}

					tv_gouwu_num.setText(String.valueOf(_total_count));
					// The total, rounded to cents, is concatenated as a double, so whole totals still
					// show one decimal, as in "￥12.0元".
					total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
				} else {

					for (int i = 0; i < app.shoppingCart.size(); i++) {
							int chId = app.shoppingCart.get(i).id;
							if (chId == curId) {

								app.shoppingCart.remove(i);
							}
					}
					int CartSize = app.shoppingCart.size();
					if (CartSize > 0) {
						for (int i = 0; i < CartSize; i++) {
							_total_count += app.shoppingCart.get(i).num;
							_total_price += app.shoppingCart.get(i).num
									* app.shoppingCart.get(i).sell_price;
						}
					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
					total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");

				}

				// Passing the same list only triggers notifyDataSetChanged, so the rows show the
				// new counts.
				refreshData(shoppingCart);
			}
		});
		// Clears the stepper from the previous bind of this recycled row before adding the new
		// one.
		holder.llAddAndSub.removeAllViewsInLayout();
		holder.llAddAndSub.addView(viewAddAndSub);
		return convertView;
	}

	public class ViewHolder {
		LinearLayout llAddAndSub;
		ImageView iv_vegetable_image;
		TextView tv_vegetable_name, tv_vegetable_price;
	}

	public void refreshData(List<ProductInfo> listItems) {
		this.shoppingCart = listItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the 1-based position of the last entry with this id, or 0 if the id is absent or the
	 * cart is empty.
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;
		int CartSize = app.shoppingCart.size();
		if (CartSize > 0) {

			for (int i = 0; i < CartSize; i++) {
				if (app.shoppingCart.get(i).id == id) {
					ExistPos = i + 1;
				}
			}

			return ExistPos;
		} else {

			return ExistPos;
		}

	}
}
