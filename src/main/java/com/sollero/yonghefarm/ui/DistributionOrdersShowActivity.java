/*
 * Shows one delivery order passed in the launching intent under the serializable extra "list":
 * recipient, phone, area plus address, order number, status, order date, quantity and a list of
 * its goods. initView reads the order and fills every view. It runs from onCreate and again from
 * every onResume, so the screen is refilled from the intent each time it returns to the
 * foreground. The cancel button opens MyDialog with the order id, and when the dialog closes the
 * static cancel_status flag decides whether the screen switches to the cancelled state.
 * OrderItemAdapter renders order.order_goods in the list with recycled rows.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.OrderGoods;
import com.sollero.yonghefarm.entity.Orders;

import java.util.List;

/**--------订单详情--------**/
public class DistributionOrdersShowActivity extends BaseActivity {
	
	/**--------返回箭头--------**/
	private ImageView iv_left_jiantou;
	/**--------标题--------**/
	private TextView tv_title_name;
	TextView buy_time, peisong_num, tv_jiesuan_name, tv_jiesuan_call,
			tv_jiesuan_adress, order_number, order_state;
	ListView peisong_dindan_list;
	/**--------取消按钮--------**/
	private Button btn_cancel;

	/**
	 * Static, so it belongs to the class rather than to this screen; the dismiss listener below
	 * reads it to decide whether the cancel took effect.
	 */
	static public boolean cancel_status = false;

	Orders order;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**--------设置layout--------**/
		setContentView(R.layout.activity_distribution_orders_show);
		findViewById();
		initView();
	}

	/**-----------获取控件id-----------**/
	@Override
	protected void findViewById() {
		/**----控件---**/
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		buy_time = (TextView) findViewById(R.id.buy_time);
		peisong_num = (TextView) findViewById(R.id.peisong_num);
		peisong_dindan_list = (ListView) findViewById(R.id.peisong_dindan_list);
		tv_jiesuan_name = (TextView) findViewById(R.id.tv_jiesuan_name);
		tv_jiesuan_call = (TextView) findViewById(R.id.tv_jiesuan_call);
		tv_jiesuan_adress = (TextView) findViewById(R.id.tv_jiesuan_adress);
		order_number = (TextView) findViewById(R.id.order_number);
		order_state = (TextView) findViewById(R.id.order_state);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initView() {
		// Requires the launching intent to carry extras with an Orders stored under the key
		// "list"; with no extras at all this line throws.
		order = (Orders) this.getIntent().getExtras().getSerializable("list");
		
		/**----标题赋值----**/
		tv_title_name.setText("配送订单详情");
		
		/**----订单信息赋值----**/
		peisong_num.setText(order.order_quantity + "");
		tv_jiesuan_name.setText(order.accept_name);
		tv_jiesuan_call.setText(order.mobile);
		tv_jiesuan_adress.setText(order.area + " " + order.address);
		order_number.setText("订单编号：" + order.order_no);
		order_state.setText("订单状态：" + order.status_desc);
		buy_time.setText("下单日期：" + order.add_time_str);

		iv_left_jiantou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Status 0 or 1 keeps the cancel button visible; status 2 or higher hides it, though its
		// click listener below is still attached.
		if (order.status > 1) {
			btn_cancel.setVisibility(View.GONE);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset before every dialog so that a true left over from an earlier dialog cannot
				// make this one look like a successful cancel.
				cancel_status = false;
				Dialog dialog = new MyDialog(DistributionOrdersShowActivity.this,
						R.style.MyDialog, order.id, "您确定要取消该订单吗？", 0);
				dialog.show();
				// 服务器接受取消后显示已取消；状态也记进 order，onResume 的 initView 不再改回
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// The screen switches to the cancelled state only when the flag is true by
						// the time the dialog closes; any other dismissal leaves the button and
						// status text unchanged.
						if (cancel_status) {
							btn_cancel.setVisibility(View.GONE);
							order.status_desc = "订单已取消";
							order_state.setText("订单状态：订单已取消");
						}
					}
				});
			}
		});

		// A new adapter is built on every initView call, so it always captures the order that was
		// just read above.
		peisong_dindan_list.setAdapter(new OrderItemAdapter());

	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	class OrderItemAdapter extends BaseAdapter {
		/**
		 * Captured once when the adapter is built, so if order is later reassigned, this adapter
		 * keeps showing the old goods list.
		 */
		List<OrderGoods> goods = order.order_goods;

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			/**----无缓存时创建视图,否则复用----**/
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_distribution_order_show_list_item, null);
				holder = new ViewHolder();
				holder.peisong_dindan_img = (ImageView) convertView
						.findViewById(R.id.peisong_dindan_img);
				holder.peisong_product_name = (TextView) convertView
						.findViewById(R.id.peisong_product_name);
				holder.peisong_product_count = (TextView) convertView
						.findViewById(R.id.peisong_product_count);
				// The holder is stored on the row so that a recycled row takes the else branch and
				// skips the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Runs for new and recycled rows alike, so a reused row always gets this position's
			// image, title and count; for example, quantity 3 shows as "X 3".
			imageLoader.displayImage(goods.get(position).img_url,
					holder.peisong_dindan_img, options);
			/**----标题赋值----**/
			holder.peisong_product_name.setText(goods.get(position).goods_title);
			/**----商品数量赋值----**/
			holder.peisong_product_count.setText("X "
					+ goods.get(position).quantity);

			return convertView;
		}

		public class ViewHolder {
			ImageView peisong_dindan_img;
			TextView peisong_product_name;
			TextView peisong_product_count;

		}
	}

}
