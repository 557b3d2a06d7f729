/*
 * Shows one shop order's details and lets the user pay for it or cancel it. The order comes in as
 * a serialized `Orders` extra under "list". `initView` fills the header, recipient and status
 * texts, and an inner adapter lists the order's goods. Pressing pay first fetches the user's cart
 * info, then opens `QueRenActivity` with the payment list, the user's balance, and this order's
 * number and amount. Two static flags decide what changes after another screen returns:
 * `cancel_status` is read when the cancel dialog closes, and `isPay` is read on every resume.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.OrderGoods;
import com.sollero.yonghefarm.entity.Orders;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class ShoppingOrderShowActivity extends BaseActivity {

	private ImageView iv_left_jiantou;
	private TextView tv_title_name;
	TextView buy_time;
	TextView shopping_total_price;
	TextView order_number;
	TextView order_state;

	TextView tv_jiesuan_name;
	TextView tv_jiesuan_call;
	TextView tv_jiesuan_adress;

	TextView peisong_num;

	Button btn_pay;
	ListView shopping_dindan_list;
	Orders order;
	private String strPaymentList;
	
	LinearLayout ll_payment;
	
	private Button btn_cancel;
	/**
	 * Read when the cancel dialog is dismissed; when true, the cancel button is hidden and the
	 * status reads as cancelled. Being static, it is set back before each cancel dialog.
	 */
	public static boolean cancel_status = false;
	
	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_show);
		// The credentials are read here because `loadCartInfoData` later puts them into the
		// cart-info request URL.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		isPay = 0;
		// This must run before `initView`, which sets text and listeners on the fields these
		// lookups assign.
		findViewById();
		initView();
	}
	
	/**
	 * Checked on every resume. A value of 1 hides the payment bar, for example on return from the
	 * payment screen. Set back to 0 when an order's details open, so one payment hides no other
	 * order's bar.
	 */
	public static int  isPay=0;
	
	@Override
	protected void onResume() {
		super.onResume();
		// `onResume` also runs right after `onCreate`; with `isPay` at 0 the bar keeps whatever
		// `initView` decided.
		if(isPay == 1){
			ll_payment.setVisibility(View.GONE);
		}
	}

	@Override
	protected void findViewById() {
		iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);

		buy_time = (TextView) findViewById(R.id.buy_time);
		shopping_total_price = (TextView) findViewById(R.id.shopping_total_price);
		shopping_dindan_list = (ListView) findViewById(R.id.shopping_dindan_list);

		btn_pay = (Button) findViewById(R.id.btn_pay);

		peisong_num = (TextView) findViewById(R.id.peisong_num);

		tv_jiesuan_name = (TextView) findViewById(R.id.tv_jiesuan_name);
		tv_jiesuan_call = (TextView) findViewById(R.id.tv_jiesuan_call);
		tv_jiesuan_adress = (TextView) findViewById(R.id.tv_jiesuan_adress);

		order_number = (TextView) findViewById(R.id.order_number);
		order_state = (TextView) findViewById(R.id.order_state);
		
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initView() {
		// The starting intent must carry the order under the key "list", as
		// `ShoppingOrdersActivity` supplies it; every view filled below reads from this object.
		order = (Orders) this.getIntent().getExtras().getSerializable("list");
	
		iv_left_jiantou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// No screen opens on click; `QueRenActivity` opens only after the cart-info
					// request succeeds and parses.
					loadCartInfoData();
			}
		});
		tv_title_name.setText("商城订单详情");
		peisong_num.setText(order.order_quantity + "");
		tv_jiesuan_name.setText(order.accept_name);
		tv_jiesuan_call.setText(order.mobile);
		tv_jiesuan_adress.setText(order.area + " " + order.address);
		order_number.setText("订单编号：" + order.order_no);
		order_state.setText("订单状态：" + order.status_desc);
		buy_time.setText("下单日期：" + order.add_time_str);

		// An order with status 1 and payment_status 0 or 1 gets its amount shown and keeps the
		// payment bar. Status 2, or payment_status 2, hides the bar and never sets the price text.
		if (order.status == 1 && order.payment_status<2){
			shopping_total_price.setText("实付款： ￥" + order.order_amount); 
		}else{
			ll_payment.setVisibility(View.GONE);
		}
		// The adapter copies order.order_goods when it is built, so order must already be
		// assigned at this point.
		shopping_dindan_list.setAdapter(new OrderItemAdapter());
		
		// Cancel stays visible only for orders with status 1 or lower.
		if(order.status>1)
		{
			btn_cancel.setVisibility(View.GONE);
		}
		//取消订单
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				cancel_status = false;
				// The dialog receives the order id. The dismiss listener is attached after
				// `show()`, which still works because dismissal happens later on user action.
				Dialog logDialog=new MyDialog(ShoppingOrderShowActivity.this, R.style.MyDialog,order.id,"您确定要取消该订单吗？",1);
				logDialog.show();
				logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(cancel_status)
						{
							btn_cancel.setVisibility(View.GONE);
							order_state.setText("订单状态：订单已取消");
						}
					}
				});
			}
		});
	}

	/**
	 * Shows a progress dialog, then requests the user's cart info. From the response it keeps
	 * "PaymentList" as a raw string and "user_amount" as a double, and bundles them with this
	 * order's number and total. `onFinish` closes the progress dialog after either success or
	 * failure.
	 */
	private void loadCartInfoData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "mcsf/cart_info.ashx?user_id="
				+ user_id + "&user_token=" + user_token;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonstring) {
				try {
					JSONObject jsonobj = new JSONObject(jsonstring);
					strPaymentList = jsonobj.getString("PaymentList");
					double user_amount = jsonobj.getDouble("user_amount");
					Bundle bundle = new Bundle();
					bundle.putString("strPaymentList", strPaymentList);
					
					bundle.putString("goods_order_no", order.order_no);
					bundle.putDouble("goods_total_fee", order.order_amount);
					bundle.putDouble("user_amount", user_amount);
					openActivity(QueRenActivity.class, bundle);
				} catch (Exception ex) {
					Log.e("hck", ex.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// Network failures show the exception text to the user as a toast.
				DisplayToast(e.toString());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}

	/**
	 * Supplies one row per entry of the enclosing order's goods list, read once in the instance
	 * initializer. An empty list yields no rows.
	 */
	class OrderItemAdapter extends BaseAdapter {
		List<OrderGoods> goods;
		{
			goods = order.order_goods;
		}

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
			// A row's position doubles as its id, since goods have no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child lookups are stored in a holder via `setTag`. A
			// recycled row reuses that holder, so the lookups run once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_shopping_order_show_list_item, null);
				holder = new ViewHolder();
				holder.shopping_dindan_img = (ImageView) convertView.findViewById(R.id.shopping_dindan_img);
				holder.shopping_product_name =  (TextView) convertView.findViewById(R.id.shopping_product_name);
				holder.shopping_product_price =  (TextView) convertView.findViewById(R.id.shopping_product_price);
				holder.shopping_product_count = (TextView) convertView.findViewById(R.id.shopping_product_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// All four views are set on every bind, because a recycled row still shows the
			// previous item's image and text.
			imageLoader.displayImage(goods.get(position).img_url,
					holder.shopping_dindan_img, options);
			holder.shopping_product_name.setText(goods.get(position).goods_title);
			holder.shopping_product_price.setText("￥"+goods.get(position).real_price);
			holder.shopping_product_count.setText("X "+goods.get(position).quantity);
			
			return convertView;
		}

		public class ViewHolder {
			ImageView shopping_dindan_img;
			TextView shopping_product_name;
			TextView shopping_product_price;
			TextView shopping_product_count;
		}
	}

}
