/*
 * Covers order lists, order details, cancelling and paying later. Orders are placed straight
 * through post() with the address from the @Before step, and the screens then load them from the
 * server. details() builds a list screen, taps a row and builds the details from the intent that
 * started. confirmCancel() taps cancel and OK, then waits first for the server's answer and then
 * for the dialog to close.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends FarmTestCase {
	@Before
	public void logInWithAnAddress() throws Exception {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		// org.json reads this lenient form, with unquoted keys and single-quoted strings.
		post("user_address_add", "{accept_name:'张三',mobile:'13900000000',area:'北京市 北京市 朝阳区',address:'农场路1号',is_default:1}");
	}

	/** Places a mall order (2 × 有机西红柿 at 12.8) and a distribution order (3 × 小白菜) as checkout does; the mall order's number. */
	private static String placeOrders() throws Exception {
		// Uses the first address, the one added before each test, for both carts. 2 × 12.8 gives
		// the ￥25.6 checked later, and the returned number is the mall order's.
		JSONArray a = post("user_address_list", "{}").getJSONArray("AddressList");
		return post("product_order_add", "{user_address_id:" + a.getJSONObject(0).getInt("id")
				+ ",goods:[{id:101,quantity:2}],distribution:[{id:201,quantity:3,batch_id:301}]}").getString("goods_order_no");
	}

	private static ListView loaded(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps an order of a list screen and opens its details. */
	private static <T extends Activity> ActivityController<T> details(Class<? extends Activity> listScreen, int listId, int position, Class<T> show) {
		Activity screen = Robolectric.buildActivity(listScreen).setup().get();
		// Row clicks need loaded data, so the list must have an adapter before the tap.
		loaded(screen, listId).performItemClick(null, position, position);
		return Robolectric.buildActivity(show, started(screen)).setup();
	}

	/** The cancel dialog's OK, then the server's answer. */
	private static void confirmCancel(Activity details, String answer) {
		click(details, R.id.btn_cancel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// The toast shows the reply arrived, and only then is the dialog's closing awaited.
		waitForToast(answer);
		idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void personalOrdersShowBothTabsAndAnOrdersDetails() throws Exception {
		String no = placeOrders();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		click(personal, R.id.rl_check_dingdan);
		AllOrdersActivity all = Robolectric.buildActivity(AllOrdersActivity.class, started(personal)).setup().get();

		// AllOrdersActivity holds each tab as an embedded activity. The mall tab's activity is
		// fetched only after its tab is tapped.
		Activity distribution = all.getLocalActivityManager().getActivity(AllOrdersActivity.TAB_EXPRESS);
		ListView list = loaded(distribution, R.id.distribution_dindan_list);
		// Builds row 0 through the adapter rather than the laid-out children, so it works without
		// measuring the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("待配送", text(row, R.id.peisong_state));
		assertEquals("3", text(row, R.id.peisong_total_num));
		// One product line per order: the distribution order's 3 × 小白菜 and the mall order's 2 ×
		// 有机西红柿.
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.rl_product_list)).getChildCount());

		click(all, R.id.shangcheng_dindan);
		Activity mall = all.getLocalActivityManager().getActivity(AllOrdersActivity.TAB_SHOPPING);
		list = loaded(mall, R.id.shopping_dindan_list);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("待付款", text(row, R.id.shopping_state));
		// ￥25.6 is 2 × 12.8.
		assertEquals("￥25.6", text(row, R.id.shopping_total_price));
		assertEquals("2", text(row, R.id.shopping_num));
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.rl_product_list)).getChildCount());

		list.performItemClick(null, 0, 0);
		ShoppingOrderShowActivity show = Robolectric.buildActivity(ShoppingOrderShowActivity.class, started(mall)).setup().get();
		assertEquals("订单编号：" + no, text(show, R.id.order_number));
		assertEquals("订单状态：待付款", text(show, R.id.order_state));
		assertEquals("张三", text(show, R.id.tv_jiesuan_name));
		assertEquals("北京市 北京市 朝阳区 农场路1号", text(show, R.id.tv_jiesuan_adress));
		// The details screen lists its products under the same id shopping_dindan_list.
		list = show.findViewById(R.id.shopping_dindan_list);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("有机西红柿", text(row, R.id.shopping_product_name));
		assertEquals("X 2", text(row, R.id.shopping_product_count));
	}

	@Test
	public void cancellingADistributionOrderShowsItCancelled() throws Exception {
		placeOrders();
		DistributionOrdersShowActivity show = details(DistributionOrdersActivity.class, R.id.distribution_dindan_list, 0,
				DistributionOrdersShowActivity.class).get();
		assertEquals("订单状态：待配送", text(show, R.id.order_state));
		confirmCancel(show, "订单已取消");
		assertEquals("订单状态：订单已取消", text(show, R.id.order_state));
		// Once cancelled, the cancel button is hidden.
		assertEquals(View.GONE, show.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void aCancelShowsOnlyWhenTheServerAcceptsIt() throws Exception {
		placeOrders();
		ShoppingOrderShowActivity accepted = details(ShoppingOrdersActivity.class, R.id.shopping_dindan_list, 0, ShoppingOrderShowActivity.class).get();
		confirmCancel(accepted, "订单已取消");
		assertEquals("订单状态：订单已取消", text(accepted, R.id.order_state));

		// the farm starts on the next order while its details are open: the server refuses the cancel
		String no = placeOrders();
		ShoppingOrderShowActivity underWay = details(ShoppingOrdersActivity.class, R.id.shopping_dindan_list, 0, ShoppingOrderShowActivity.class).get();
		// pay_confirm marks the order paid on the server while its details stay open, so the
		// cancel is refused. The screen keeps 待付款 and its cancel button.
		assertEquals(0, post("pay_confirm", "{payment_id:1,order_no:'" + no + "'}").getInt("code"));
		confirmCancel(underWay, "订单已在处理中，不能取消");
		assertEquals("订单状态：待付款", text(underWay, R.id.order_state));
		assertEquals(View.VISIBLE, underWay.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void payingAnOrderLaterGoesToPaymentForThatOrder() throws Exception {
		String older = placeOrders();
		placeOrders();
		// The list shows the newer order first, so position 1 is the older one whose number the
		// payment screen must show.
		ActivityController<ShoppingOrderShowActivity> details = details(ShoppingOrdersActivity.class, R.id.shopping_dindan_list, 1,
				ShoppingOrderShowActivity.class);
		assertEquals("实付款： ￥25.6", text(details.get(), R.id.shopping_total_price));
		click(details.get(), R.id.btn_pay);
		// The array holds the intent because the lambda can capture only effectively final locals.
		// The payment screen does not start at once after the tap, so the test waits for the
		// intent.
		Intent[] pay = new Intent[1];
		idleUntil(() -> (pay[0] = started(details.get())) != null);
		QueRenActivity queRen = Robolectric.buildActivity(QueRenActivity.class, pay[0]).setup().get();
		assertEquals("订单编号：" + older, text(queRen, R.id.tv_dindan_name));
		assertEquals("￥25.6", text(queRen, R.id.tv_dindan_zongjia));
		((ListView) queRen.findViewById(R.id.lv_payment_list)).performItemClick(null, 0, 0);// 余额支付
		click(queRen, R.id.btn_zhifu);
		waitForToast("支付成功");
		// Pause and resume make the details reload, and the paid order then hides its payment bar.
		details.pause().resume();
		assertEquals(View.GONE, details.get().findViewById(R.id.ll_payment).getVisibility());

		// another unpaid order still offers to pay
		ShoppingOrderShowActivity newer = details(ShoppingOrdersActivity.class, R.id.shopping_dindan_list, 0, ShoppingOrderShowActivity.class).get();
		assertEquals(View.VISIBLE, newer.findViewById(R.id.ll_payment).getVisibility());
	}
}
