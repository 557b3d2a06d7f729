/*
 * Drives checkout end to end: fill the mall and distribution carts, open checkout from the tapped
 * screen, order, open payment from the result dialog, and pay or receive WeChat's result. The
 * helpers chain in that order, and each one builds the next screen from the intent the previous
 * screen started. The shared state is the login in the userInfo preferences and the carts held by
 * BaseApplication. call() talks to the same server with that login, so the tests can set up
 * addresses and read back an order's status independently of the screens.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sollero.yonghefarm.BaseApplication;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout, pay, WeChat's pay result, WeChat registration, and their rules. */
public class CheckoutTest extends FarmTestCase {

	/** A call to the server replacement with the login that the app keeps, for what other screens do (addresses, orders). */
	private static JSONObject call(String call, JSONObject p) throws Exception {
		// Reads the preference file and keys that the app's login writes, including the key
		// spelled USRERTOKEN. With no login, this sends user_id 0 and an empty token.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		p.put("user_id", sp.getInt("USERID", 0)).put("user_token", sp.getString("USRERTOKEN", ""));
		// setDoOutput turns the request into a POST with the JSON as its body. getInputStream
		// throws on an HTTP error status, so a failed call fails the test instead of returning a
		// reply.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.APIURL + "mcsf/" + call + ".ashx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(p.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Adds an address as the address editor would; gives its id. */
	static int addAddress(String name, int isDefault) throws Exception {
		call("user_address_add", new JSONObject().put("accept_name", name).put("mobile", "13700000000").put("area", "北京市顺义区")
				.put("address", "永和路" + name).put("is_default", isDefault));
		// The id is read from the last entry of AddressList. It is the new address's id only while
		// the list comes back in the order the addresses were added: after adding 张三 and then 李四,
		// it gives 李四's id.
		JSONArray all = call("user_address_list", new JSONObject()).getJSONArray("AddressList");
		return all.getJSONObject(all.length() - 1).getInt("id");
	}

	private static JSONObject lastMallOrder() throws Exception {
		// Takes entry 0 of the mall orders (order_type 1) as the order just placed, so it must be
		// read right after ordering.
		return call("user_order_list", new JSONObject().put("order_type", 1)).getJSONArray("ProductList").getJSONObject(0);
	}

	/** The mall with n of the product in the given row of its first category put in the cart. */
	static ShoppingActivity mall(int row, int n) {
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		ListView products = mall.findViewById(R.id.vegetable_info);
		// Expects exactly two rows in the first category. If the server's data has a different
		// count, this wait's condition is never met.
		idleUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
		step(row(products, row), n);
		return mall;
	}

	/** The distribution with n of the item in the given row of its first category put in the cart. */
	static PeiSongActivity distribution(int row, int n) {
		PeiSongActivity peisong = Robolectric.buildActivity(PeiSongActivity.class).setup().get();
		ListView items = peisong.findViewById(R.id.vegetable_info);
		idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		step(row(items, row), n);
		return peisong;
	}

	/** Taps the checkout button of the screen and waits for the checkout's cart info. */
	static JieSuanActivity checkout(Activity from) {
		click(from, R.id.btn_jiesuan);
		// Checkout is built from the intent the tapped screen started, so it gets that screen's
		// extras. The newest dialog right after setup is taken to be its loading dialog, and that
		// dialog hiding marks the cart info as loaded.
		JieSuanActivity checkout = Robolectric.buildActivity(JieSuanActivity.class, started(from)).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> !loading.isShowing());
		return checkout;
	}

	static Dialog order(JieSuanActivity checkout) {
		click(checkout, R.id.btn_ok);
		// Waits specifically for a JieSuanDialog, because the loading dialog or another dialog may
		// still be the newest one when OK is tapped.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof JieSuanDialog);
		return ShadowDialog.getLatestDialog();
	}

	static ActivityController<QueRenActivity> pay(JieSuanActivity checkout, Dialog result) {
		result.findViewById(R.id.btn_pay).performClick();
		// Returns the controller rather than the activity, so a test can pause and resume the
		// payment screen to make it reload.
		return Robolectric.buildActivity(QueRenActivity.class, started(checkout)).setup();
	}

	static void payWith(QueRenActivity pay, int method) {
		ListView methods = pay.findViewById(R.id.lv_payment_list);
		// The method number is used as row position, position and id alike. In the server's list,
		// 0 is balance payment and 1 is WeChat.
		methods.performItemClick(row(methods, method), method, method);
		click(pay, R.id.btn_zhifu);
	}

	/** Taps a button of a dialog; its dismiss listener runs on the main looper. */
	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a result dialog shows: its visible lines and buttons. */
	private static String tips(Dialog d) {
		// Joins the texts of the visible views in a fixed order, separated by single spaces. For
		// example, when both carts are ordered and only distribution fails, it gives "商城订单提交成功！
		// 配送订单提交失败！ 配送 去支付 取消", because the mall message line is hidden.
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.tv_tip_goods, R.id.tv_msg_goods, R.id.tv_tip_distribution, R.id.tv_msg_distribution, R.id.btn_pay,
				R.id.dialog_button_cancel, R.id.dialog_button_ok }) {
			View v = d.findViewById(id);
			if (v.getVisibility() == View.VISIBLE) {
				s.append(s.length() > 0 ? " " : "").append(text(v, id));
			}
		}
		return s.toString();
	}

	@Test
	public void checkoutNeedsLoginThenOrdersBothCartsToThePickedAddress() throws Exception {
		// Without a login, checkout starts the login screen and finishes itself.
		JieSuanActivity out = Robolectric.buildActivity(JieSuanActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());
		assertTrue(out.isFinishing());

		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		addAddress("张三", 1);
		int other = addAddress("李四", 0);
		// Two of row 0 go in the mall cart and one in the distribution cart. The mall total ￥25.6
		// is 2 × 12.8, and the counts read distribution first, then mall.
		mall(0, 2);
		JieSuanActivity checkout = checkout(distribution(0, 1));
		assertEquals("张三 北京市顺义区永和路张三", text(checkout, R.id.tv_jiesuan_name) + " " + text(checkout, R.id.tv_jiesuan_adress));
		assertEquals("1 2 ￥25.6元", text(checkout, R.id.tv_peisong_total_count) + " " + text(checkout, R.id.tv_mall_total_count) + " "
				+ text(checkout, R.id.tv_mall_total_price));

		// The address row opens the address list with fromActivity 1. The pick comes back with
		// RESULT_CANCELED, and the screen is expected to show it anyway, now with a space between
		// area and address.
		click(checkout, R.id.rl_address);
		Intent pick = started(checkout);
		assertEquals(AdressActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("fromActivity", 0));
		shadowOf(checkout).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("id", other).putExtra("accept_name", "李四")
				.putExtra("mobile", "13700000000").putExtra("area", "北京市顺义区").putExtra("address", "永和路李四"));
		assertEquals("李四 北京市顺义区 永和路李四", text(checkout, R.id.tv_jiesuan_name) + " " + text(checkout, R.id.tv_jiesuan_adress));

		// One order places both carts. Afterwards both BaseApplication carts are empty, and the
		// mall order carries the picked address, amount 25.6 and payment_status 1.
		Dialog result = order(checkout);
		assertEquals("商城订单提交成功！ 配送订单提交成功！ 去支付", tips(result));
		BaseApplication app = (BaseApplication) checkout.getApplication();
		assertTrue(app.shoppingCart.isEmpty() && app.cacheCart.isEmpty());
		JSONObject order = lastMallOrder();
		assertEquals("李四 25.6 1", order.getString("accept_name") + " " + order.getDouble("order_amount") + " " + order.getInt("payment_status"));
	}

	@Test
	public void payShowsTheOrderAndPaysFromTheBalanceWhileWeChatPaysNothing() throws Exception {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		addAddress("张三", 1);
		JieSuanActivity checkout = checkout(mall(0, 1));
		QueRenActivity pay = pay(checkout, order(checkout)).get();
		String no = lastMallOrder().getString("order_no");
		// The balance is read before paying so it can be compared after. For example, a balance of
		// 100.0 must end at 87.2.
		double balance = call("user_center", new JSONObject()).getDouble("user_amount");
		assertEquals("订单编号：" + no + " ￥12.8 ￥" + balance, text(pay, R.id.tv_dindan_name) + " " + text(pay, R.id.tv_dindan_zongjia) + " "
				+ text(pay, R.id.tv_money));
		ListView methods = pay.findViewById(R.id.lv_payment_list);
		assertEquals("余额支付", text(row(methods, 0), R.id.tv_zhifu_name));
		assertEquals("微信支付", text(row(methods, 1), R.id.tv_zhifu_name));

		// No WeChat is installed under the test, so paying with it leaves payment_status at 1 and
		// the pay button enabled.
		payWith(pay, 1);
		waitForToast("未能调起微信支付（本机没有安装微信），订单仍未支付");
		assertEquals(1, lastMallOrder().getInt("payment_status"));
		assertTrue(pay.findViewById(R.id.btn_zhifu).isEnabled());

		// Paying from the balance moves the order to payment_status 2, takes 12.8 off user_amount,
		// and leaves the button disabled with the text 已支付.
		payWith(pay, 0);
		waitForToast("支付成功");
		assertEquals(2, lastMallOrder().getInt("payment_status"));
		double left = call("user_center", new JSONObject()).getDouble("user_amount");
		assertEquals(balance - 12.8, left, 0.001);
		assertEquals("￥" + left + " 已支付", text(pay, R.id.tv_money) + " " + text(pay, R.id.btn_zhifu));
		assertFalse(pay.findViewById(R.id.btn_zhifu).isEnabled());
	}

	@Test
	public void weChatsResultCancelledOrFailedShowsItsDialogAndPaidConfirmsThePayment() throws Exception {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		addAddress("张三", 1);
		JieSuanActivity checkout = checkout(mall(1, 1));
		ActivityController<QueRenActivity> pay = pay(checkout, order(checkout));
		payWith(pay.get(), 1);
		waitForToast("未能调起微信支付（本机没有安装微信），订单仍未支付");

		String[][] outcomes = { { "-2", "您取消了支付！您可在我的订单中重新支付。" }, { "-1", "支付失败！您可在我的订单中重新支付。" },
				{ "0", "支付成功，您可在我的订单中查看该订单详细信息。" } };
		for (String[] o : outcomes) {
			// Each pass builds WeChat's result activity from an intent with command type 5 and the
			// given error code. Codes -2 and -1 leave payment_status at 1, code 0 sets it to 2,
			// and each dialog's OK must finish the activity.
			Intent resp = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", Integer.parseInt(o[0]));
			WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup().get();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QueRenDialogWX && (o[1] + " 确定").equals(tips(ShadowDialog.getLatestDialog())));
			assertEquals(o[0].equals("0") ? 2 : 1, lastMallOrder().getInt("payment_status"));
			tap(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
			assertTrue(wx.isFinishing());
		}
		// Pausing and resuming makes the payment screen reload, so after the code 0 result its
		// button reads 已支付.
		pay.pause().resume();
		assertEquals("已支付", text(pay.get(), R.id.btn_zhifu));
	}

	@Test
	public void weChatsRefreshBroadcastRegistersTheAppId() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The broadcast is delivered on the main looper, so the looper must idle before the
		// registered id is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId());
	}

	@Test
	public void checkoutRefusesWithoutAddressOrGoodsAndTooLittleBalanceIsRefused() throws Exception {
		logIn("13900000000", "123456");// balance 0
		ShoppingActivity mall = mall(0, 1);
		// Ordering with no address is refused with a toast, and the cart stays filled, so the same
		// mall screen is reused below.
		click(checkout(mall), R.id.btn_ok);
		assertEquals("请选择您的收货地址！", ShadowToast.getTextOfLatestToast());

		addAddress("王五", 1);
		JieSuanActivity checkout = checkout(mall);
		QueRenActivity pay = pay(checkout, order(checkout)).get();
		payWith(pay, 0);
		// Too little balance leaves the order unpaid and the pay button enabled for another try.
		waitForToast("余额不足，请先充值");
		assertEquals(1, lastMallOrder().getInt("payment_status"));
		assertTrue(pay.findViewById(R.id.btn_zhifu).isEnabled());

		click(checkout(mall), R.id.btn_ok);// the carts are empty after the order
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledResultLeavesTheMallOrderToPayLaterAndKeepsTheRefusedCart() throws Exception {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		addAddress("张三", 1);
		mall(1, 1);
		PeiSongActivity peisong = Robolectric.buildActivity(PeiSongActivity.class).setup().get();
		ListView types = peisong.findViewById(R.id.vegetable_type), items = peisong.findViewById(R.id.vegetable_info);
		idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		// Choosing category 1 makes row 1 show 胡萝卜 once the list reloads. Six are added against
		// five in stock, so the distribution order is refused while the mall order goes through.
		types.performItemClick(row(types, 1), 1, 1);
		idleUntil(() -> "胡萝卜".equals(text(row(items, 1), R.id.tv_vegetable_name)));
		step(row(items, 1), 6);// 5 in stock
		JieSuanActivity checkout = checkout(peisong);
		Dialog result = order(checkout);
		assertEquals("商城订单提交成功！ 配送订单提交失败！ 胡萝卜库存不足 去支付 取消", tips(result));
		// Cancel finishes checkout. shoppingCart is emptied while cacheCart keeps its one entry,
		// the refused cart, and the placed mall order stays 待付款.
		tap(result, R.id.dialog_button_cancel);
		assertTrue(checkout.isFinishing());
		BaseApplication app = (BaseApplication) checkout.getApplication();
		assertEquals("0 1", app.shoppingCart.size() + " " + app.cacheCart.size());
		assertEquals("待付款", lastMallOrder().getString("status_desc"));
	}

	@Test
	public void resultDialogTellsEachCartsOutcome() {
		// Builds the result dialog directly for each case: code 0 is success and any other code is
		// failure, shown with its message. 去支付 shows only when a mall cart was ordered
		// successfully. 取消 shows when any ordered cart failed. 确定 shows only when distribution
		// alone was ordered and succeeded.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// mall cart size, distribution cart size, mall code, distribution code → what the dialog shows
		Object[][] cases = { { 1, 1, 1, 1, "商城订单提交失败！ 商城 配送订单提交失败！ 配送 取消" },
				{ 1, 1, 1, 0, "商城订单提交失败！ 商城 配送订单提交成功！ 取消" }, { 1, 1, 0, 1, "商城订单提交成功！ 配送订单提交失败！ 配送 去支付 取消" },
				{ 1, 1, 0, 0, "商城订单提交成功！ 配送订单提交成功！ 去支付" }, { 1, 0, 1, 0, "商城订单提交失败！ 商城 取消" },
				{ 1, 0, 0, 0, "商城订单提交成功！ 去支付" }, { 0, 1, 0, 1, "配送订单提交失败！ 配送 取消" }, { 0, 1, 0, 0, "配送订单提交成功！ 确定" } };
		for (Object[] c : cases) {
			// The codes come before the sizes in the arguments: c[2] and c[3] are the mall and
			// distribution codes, and c[0] and c[1] are the cart sizes.
			Dialog d = new JieSuanDialog(host, R.style.MyDialog, (int) c[2], "商城", 12.8, "YH1", (int) c[3], "配送", (int) c[0], (int) c[1], "[]", 500);
			d.show();
			assertEquals(c[4], tips(d));
		}
	}
}
