/*
 * Robolectric tests drive the personal centre and the screens it opens against the server
 * replacement, which is restarted before each test so that logins, balances and orders start
 * fresh. Most tests log in and build the centre through personal(), which keeps its controller in
 * the centre field. After a child screen finishes, they call back() so the centre loads its data
 * again. The replies arrive later, so assertions wait with idleUntil or waitForToast rather than
 * reading views at once. Orders come from CheckoutTest's helpers, so the counts asserted here
 * depend on those helpers making the orders placeOrders describes.
 */
package com.sollero.yonghefarm.ui;

import static com.sollero.yonghefarm.ui.AccountTest.checks;
import static com.sollero.yonghefarm.ui.AccountTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre and what hangs from it: info, avatar, member card, wallet, settings, feedback, password. */
public class PersonalCentreTest extends FarmTestCase {
	private ActivityController<PersonalActivity> centre;

	@Before
	public void freshServer() throws Exception {
		// The server's state, such as tokens, balances, orders and used recharge cards, does not
		// reach from one test into the next. The wallet test relies on this to start from ￥500.0.
		restartServer();
	}

	/** Logs in as the member and opens the personal centre with its data. */
	private PersonalActivity personal() {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		centre = Robolectric.buildActivity(PersonalActivity.class).setup();
		// The name is empty until the centre's reply arrives, so waiting on it keeps callers from
		// reading the centre before it has loaded.
		idleUntil(() -> !text(centre.get(), R.id.personal_name).isEmpty());
		return centre.get();
	}

	/** Back to the personal centre, which loads again. */
	private void back() {
		// The centre is paused and resumed, not recreated, so views held by a test stay the same
		// objects and show the reloaded values once the reply arrives.
		centre.pause().resume();
	}

	private static String startedClass(Activity activity) {
		// Only for explicit intents: an intent without a component makes getComponent() return
		// null, and this line then throws a NullPointerException.
		return started(activity).getComponent().getClassName();
	}

	private static boolean shown(String url) {
		// True once ImageLoader's memory cache holds a decoded bitmap for the URL, whatever size
		// it was decoded at, so a request that has only been made does not count.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	/** Through the app's checkout: a mall order paid from the balance, then a mall order left unpaid beside a distribution order. */
	private static void placeOrders() throws Exception {
		CheckoutTest.addAddress("王", 1);
		JieSuanActivity checkout = CheckoutTest.checkout(CheckoutTest.mall(0, 1));
		CheckoutTest.payWith(CheckoutTest.pay(checkout, CheckoutTest.order(checkout)).get(), 0);
		waitForToast("支付成功");
		CheckoutTest.mall(0, 1);
		// The mall item goes back into the cart before the distribution checkout, so one
		// submission carries both kinds of line and gives the unpaid mall order and the
		// distribution order.
		CheckoutTest.order(CheckoutTest.checkout(CheckoutTest.distribution(0, 1)));
	}

	@Test
	public void personalCentreLoggedOutLoggedInAndStale() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(home, R.id.ll_personal_center);
		// The centre is built from the very intent the home button started, so any extras home put
		// into it are kept.
		centre = Robolectric.buildActivity(PersonalActivity.class, started(home)).setup();
		PersonalActivity p = centre.get();
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_top1).getVisibility());
		assertEquals("0", text(p, R.id.tv_wait_fukuan));
		// Every row of the logged-out centre leads to the login screen instead of its own page.
		// Each click is checked against the last intent started.
		for (int id : new int[] { R.id.btn_personal_login, R.id.rl_check_dingdan, R.id.rl_personal_info, R.id.rl_bundle_huiyuanka,
				R.id.rl_my_wallet, R.id.rl_adress_manage, R.id.rl_account_security, R.id.rl_setting }) {
			click(p, id);
			assertEquals(LoginActivity.class.getName(), startedClass(p));
		}

		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		placeOrders();
		back();
		idleUntil(() -> "永和会员".equals(text(p, R.id.personal_name)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_top2).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.personal_sex).getVisibility());// 保密
		// On the server's user_center rules, the unpaid mall order (status 1, payment_status 1)
		// counts as need_pay. The paid mall order (status 2, payment 2, express 1) and the
		// distribution order (created with payment 2, express 1) both count as need_express, which
		// gives 1 and 2.
		assertEquals("1", text(p, R.id.tv_wait_fukuan));// 待付款: the unpaid mall order
		assertEquals("2", text(p, R.id.tv_wait_peisong));// 待配送: the paid mall order and the distribution order
		// Nothing has express_status 2 or status 3 yet, so need_take and need_reviews stay 0.
		assertEquals("0", text(p, R.id.tv_wait_shouhuo));// 待收货
		assertEquals("0", text(p, R.id.tv_wait_pingjia));// 待评价
		// The member has no upload, so the avatar is the reply's base URL plus img/avatar.png.
		idleUntil(() -> shown(Constants.APIURL + "img/avatar.png"));

		restartServer();// 服务器不再认得这次登录
		back();
		// With the token gone, user_center answers code 2 with the login-expired message. The
		// centre is expected to toast it, start the login screen and finish itself.
		waitForToast("登录已失效，请重新登录");
		assertEquals(LoginActivity.class.getName(), startedClass(p));
		assertTrue(p.isFinishing());
	}

	@Test
	public void personalInfoSavesNicknameAndSex() throws Exception {
		PersonalActivity p = personal();
		click(p, R.id.rl_personal_info);
		PersonalInfoActivity info = open(p, PersonalInfoActivity.class);
		assertEquals("永和会员", text(info, R.id.et_personal_nicheng));
		assertTrue(((RadioButton) info.findViewById(R.id.button_one)).isChecked());
		// A blank nickname is turned down by the app itself: its toast is there straight after the
		// click, while server replies need waitForToast.
		type(info, R.id.et_personal_nicheng, " ");
		click(info, R.id.tv_ok);
		assertEquals("请输入昵称", toast());
		type(info, R.id.et_personal_nicheng, "老王");
		click(info, R.id.button_two);
		click(info, R.id.tv_ok);
		waitForToast("保存成功");
		assertTrue(info.isFinishing());

		back();
		idleUntil(() -> "老王".equals(text(p, R.id.personal_name)));
		View sex = p.findViewById(R.id.personal_sex);
		assertEquals(View.VISIBLE, sex.getVisibility());
		// getCreatedFromResId gives the drawable resource the background came from, so this checks
		// which sex icon is shown, not just that one is visible.
		assertEquals(R.drawable.nan, shadowOf(sex.getBackground()).getCreatedFromResId());

		// the centre's load failed, so it has no reply to hand on: info opens on 保密, card and wallet on their defaults
		server.stop();
		// The reset makes the wait below stop at this failed load's toast, not at one left over
		// from earlier in the test.
		ShadowToast.reset();
		PersonalActivity offline = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		idleUntil(() -> toast() != null);
		click(offline, R.id.rl_personal_info);
		assertTrue(((RadioButton) open(offline, PersonalInfoActivity.class).findViewById(R.id.button_one)).isChecked());
		click(offline, R.id.rl_bundle_huiyuanka);
		open(offline, PersonMemberCard.class);
		click(offline, R.id.rl_my_wallet);
		open(offline, WalletActivity.class);
		startServer();
	}

	@Test
	public void avatarFromTheCameraBecomesTheAvatar() {
		PersonalActivity p = personal();
		click(p, R.id.touxiang);
		CameraOrPhotoActivity cam = open(p, CameraOrPhotoActivity.class);
		click(cam, R.id.btn_take_photo);
		Intent take = started(cam);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// Without an output URI, a camera result carries a small Bitmap in the data extra, and
		// this result imitates that. An 8×8 blank bitmap is enough to upload.
		shadowOf(cam).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitForToast("头像修改成功");
		assertTrue(cam.isFinishing());
		// The uploaded avatar's URL comes back in the chooser's result intent. The centre must
		// load this same URL after back().
		String avatar = shadowOf(cam).getResultIntent().getStringExtra("avatar");
		back();
		idleUntil(() -> shown(avatar));

		click(p, R.id.touxiang);
		cam = open(p, CameraOrPhotoActivity.class);
		click(cam, R.id.btn_cancel);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void avatarPickedFromTheAlbumIsUploadedAndACancelledCameraStays() throws Exception {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		CameraOrPhotoActivity cam = Robolectric.buildActivity(CameraOrPhotoActivity.class).setup().get();
		click(cam, R.id.btn_take_photo);
		// A cancelled camera result has to leave the chooser open so that another choice can be
		// made.
		shadowOf(cam).receiveResult(started(cam), Activity.RESULT_CANCELED, null);
		assertFalse(cam.isFinishing());

		click(cam, R.id.btn_pick_photo);
		Intent pick = started(cam);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(cam.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		waitForToast("头像修改成功");
		// The server decodes the Base64 avatar and keeps it under upload/. Fetching the returned
		// URL must give back exactly the three bytes, so the picked file is expected to be sent
		// unchanged.
		try (InputStream in = new URL(shadowOf(cam).getResultIntent().getStringExtra("avatar")).openStream()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
	}

	@Test
	public void memberCardShowsTheFiguresOfThePersonalCentre() {
		PersonalActivity p = personal();
		click(p, R.id.rl_bundle_huiyuanka);
		PersonMemberCard card = open(p, PersonMemberCard.class);
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.tv_card_type, R.id.tv_price, R.id.tv_annual_count, R.id.tv_used_annual_count, R.id.tv_vegetables_quantity,
				R.id.tv_used_vegetables_quantity, R.id.tv_eggs_quantity, R.id.tv_used_eggs_quantity, R.id.tv_rice_quantity, R.id.tv_used_rice_quantity }) {
			shown.append(text(card, id)).append(' ');
		}
		// Ten fields are joined with a space after each one, the last included, so the expected
		// string ends in a space.
		assertEquals("年卡会员 ￥3600元 52次 3次 520斤 30斤 52盒 3盒 12袋 1袋 ", shown.toString());
	}

	@Test
	public void walletRechargesWithACardOnce() {
		PersonalActivity p = personal();
		click(p, R.id.rl_my_wallet);
		WalletActivity w = open(p, WalletActivity.class);
		assertEquals("￥500.0", text(w, R.id.tv_remain_money));
		click(w, R.id.btn_congzhi);
		assertEquals("请输入卡号", toast());
		checks(w, R.id.btn_congzhi, R.id.et_card_number, "YH10000001", "请输入密码");
		type(w, R.id.et_card_password, "000000");
		click(w, R.id.btn_congzhi);
		// The server checks, in this order, that the card exists, that the password matches and
		// that the card is unused, so a wrong password stops at the second check.
		waitForToast("充值卡密码错误");
		type(w, R.id.et_card_password, "111111");
		// The right password only calls user_recharge_info, whose code and amount fill the dialog.
		// The card is not marked used until the dialog is confirmed.
		click(w, R.id.btn_congzhi);
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("卡号：YH10000001\n\n金额：￥100.0", ((TextView) card.findViewById(R.id.tv_msg)).getText().toString());
		card.findViewById(R.id.dialog_button_ok).performClick();
		// Confirming calls user_add_recharge_card, which marks the card used and adds its amount:
		// 500.0 + 100.0 = 600.0, rounded to cents.
		waitForToast("充值成功");
		assertEquals("￥600.0", text(w, R.id.tv_remain_money));
		assertEquals("", text(w, R.id.et_card_number));

		// The same card with its right password gets past the password check and stops at the used
		// flag.
		type(w, R.id.et_card_number, "YH10000001", R.id.et_card_password, "111111");
		click(w, R.id.btn_congzhi);
		waitForToast("该充值卡已使用");
	}

	@Test
	public void settingsOpenTheirPagesAndLogOut() {
		PersonalActivity p = personal();
		click(p, R.id.rl_setting);
		PersonSettingActivity s = open(p, PersonSettingActivity.class);
		click(s, R.id.rl_feedback);
		assertEquals(PersonFeedback.class.getName(), startedClass(s));
		click(s, R.id.rl_repassword);
		assertEquals(PersonRePassword.class.getName(), startedClass(s));
		click(s, R.id.rl_about);
		assertEquals("/m/view.aspx?action=about", started(s).getStringExtra("linkurl"));
		click(s, R.id.btn_exit);
		assertTrue(s.isFinishing());
		// All three login keys must be gone; a check on one alone could miss a token left in
		// prefs.
		assertFalse(prefs().contains("USERID") || prefs().contains("USRERTOKEN") || prefs().contains("GROUPID"));

		back();
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_top1).getVisibility());
		assertEquals("0", text(p, R.id.tv_wait_peisong));
	}

	private PersonSettingActivity settings() {
		PersonalActivity p = personal();
		click(p, R.id.rl_setting);
		return open(p, PersonSettingActivity.class);
	}

	@Test
	public void feedbackIsSent() {
		PersonSettingActivity s = settings();
		click(s, R.id.rl_feedback);
		PersonFeedback f = open(s, PersonFeedback.class);
		click(f, R.id.btn_ok);
		// The server's reply to empty feedback reads differently, so this message shows that no
		// request was sent.
		assertEquals("请输入您的反馈内容", toast());
		type(f, R.id.et_feedback, "西红柿很好吃");
		click(f, R.id.btn_ok);
		waitForToast("感谢您的反馈");
		assertTrue(f.isFinishing());
	}

	@Test
	public void passwordChangedThenTheNewOneLogsIn() {
		LoginActivity login = AccountTest.loginScreen();// 记住账号登录过
		type(login, R.id.et_user, MEMBER_MOBILE, R.id.et_password, MEMBER_PASSWORD);
		((CheckBox) login.findViewById(R.id.cb_remember_account)).setChecked(true);
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		PersonSettingActivity s = settings();
		click(s, R.id.rl_repassword);
		PersonRePassword r = open(s, PersonRePassword.class);
		// The wrong old password passes the form's checks (six characters or more, new and confirm
		// equal) and so reaches user_re_password, which compares it with the stored password.
		type(r, R.id.et_old, "654321", R.id.et_new, "abcdefgh", R.id.et_confirm, "abcdefgh");
		click(r, R.id.btn_submit);
		waitForToast("原密码错误");
		type(r, R.id.et_old, MEMBER_PASSWORD);
		click(r, R.id.btn_submit);
		waitForToast("密码修改成功");
		assertTrue(r.isFinishing());

		login = AccountTest.loginScreen();// 填着旧密码的 MD5，重新输入新密码
		type(login, R.id.et_password, "abcdefgh");
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		assertEquals(Utils.getMd5Value("abcdefgh"), prefs().getString("PASSWORD", ""));
	}

	@Test
	public void passwordAndFeedbackFormsNeedALoginAndCheckInOrder() {
		PersonFeedback f = Robolectric.buildActivity(PersonFeedback.class).setup().get();
		type(f, R.id.et_feedback, "好");
		click(f, R.id.btn_ok);
		// Even with text entered, the feedback form stops at the app's own not-logged-in message,
		// whereas the password form below sends the user to login.
		assertEquals("请登陆", toast());
		PersonRePassword r = Robolectric.buildActivity(PersonRePassword.class).setup().get();
		click(r, R.id.btn_submit);
		assertEquals(LoginActivity.class.getName(), startedClass(r));

		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		r = Robolectric.buildActivity(PersonRePassword.class).setup().get();
		click(r, R.id.btn_submit);
		assertEquals("请输入您的原始密码！", toast());
		// Read as field, value and expected toast, the triples fix the order of the form's checks:
		// old password present, old at least 6 characters, new present, new at least 6, confirm
		// present, confirm at least 6, then new and confirm equal. "abcdeg" differs from "abcdef"
		// only in its last letter.
		checks(r, R.id.btn_submit, R.id.et_old, "12345", "密码不能少于6位！",
				R.id.et_old, "123456", "请输入您的新密码！",
				R.id.et_new, "12345", "密码不能少于6位！",
				R.id.et_new, "abcdef", "请再次输入您的新密码！",
				R.id.et_confirm, "abcde", "密码不能少于6位！",
				R.id.et_confirm, "abcdeg", "两次输入的新密码不一致！");
	}
}
