/*
 * Exercises registration, login and password reset end to end against the server replacement,
 * which is restarted before each test so every test starts from the seed data. Tests drive the
 * screens through the FarmTestCase helpers. Checks made on the device answer at once and are read
 * from the latest toast, while server answers are waited for with waitForToast or idleUntil. SMS
 * codes are read from the server, and the stored login is checked in the userInfo preferences.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, forgotten password, and the rules of their forms. */
public class AccountTest extends FarmTestCase {
	/**
	 * The value the login screen is expected to store as PASSWORD and to show in the password
	 * field when the account is remembered.
	 */
	static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	@Before
	public void freshServer() throws Exception {
		// Registering and resetting change the server's data, so each test needs a fresh seed
		// state.
		restartServer();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_register);
		// open checks that the register button started RegisterActivity and builds it from that
		// intent.
		RegisterActivity reg = open(login, RegisterActivity.class);
		click(reg, R.id.btn_send_code);
		// Local checks answer straight from the click, so toast can be read without waiting.
		assertEquals("请输入手机号码", toast());
		// Eleven digits, but starting with 2, so the mobile check rejects it.
		type(reg, R.id.et_register_user, "23900000001");
		click(reg, R.id.btn_send_code);
		assertEquals("请输入正确的中国大陆手机号", toast());
		type(reg, R.id.et_register_user, "13900000001", R.id.et_register_password, "abc123");
		click(reg, R.id.btn_send_code);
		waitForToast("验证码已发送");
		// The send button is disabled from the countdown's first tick.
		assertFalse(reg.findViewById(R.id.btn_send_code).isEnabled());// 倒计时中
		// The server records the code it would have sent; appending a 0 below makes a code that
		// must be wrong.
		String code = server.smsCode("13900000001");
		type(reg, R.id.et_verification_code, code + "0");
		click(reg, R.id.btn_finish);
		waitForToast("验证码错误");
		type(reg, R.id.et_verification_code, code);
		click(reg, R.id.btn_finish);
		waitForToast("注册成功，请登录！");
		// A successful registration finishes the screen, leaving the login screen, which is still
		// open, for the next step.
		assertTrue(reg.isFinishing());

		type(login, R.id.et_user, "13900000001", R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		// A newly registered account is in group 1, unlike the seed member's group 2.
		assertEquals(1, prefs().getInt("GROUPID", 0));
	}

	@Test
	public void logInKeepsTheLoginAndRemembersTheAccount() {
		LoginActivity login = loginScreen();
		// The login layout has no top_left_img, so findViewById gives null.
		assertNull(login.findViewById(R.id.top_left_img));// no back arrow
		type(login, R.id.et_user, MEMBER_MOBILE, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误");
		type(login, R.id.et_password, MEMBER_PASSWORD);
		((CheckBox) login.findViewById(R.id.cb_remember_account)).setChecked(true);
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		assertEquals(1, prefs().getInt("USERID", 0));
		// The server hands out a 32-character token.
		assertEquals(32, prefs().getString("USRERTOKEN", "").length());
		assertEquals(2, prefs().getInt("GROUPID", 0));
		// With remembering on, the stored password is the constant above, not the typed text.
		assertEquals(MD5_123456, prefs().getString("PASSWORD", ""));

		// 下次：账号和存下的 MD5 已填好，直接登录
		login = loginScreen();
		assertTrue(((CheckBox) login.findViewById(R.id.cb_remember_account)).isChecked());
		assertEquals(MEMBER_MOBILE, text(login, R.id.et_user));
		assertEquals(MD5_123456, text(login, R.id.et_password));
		// Removing USERID lets the next assertion prove that the login really ran again, rather
		// than reading the old value.
		prefs().edit().remove("USERID").commit();
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		assertEquals(1, prefs().getInt("USERID", 0));

		// 不勾选记住账号：登录后忘掉记住的账号
		login = loginScreen();
		((CheckBox) login.findViewById(R.id.cb_remember_account)).setChecked(false);
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		// None of the three remember keys may remain after a login with the box unticked.
		assertFalse(prefs().contains("MOBILE") || prefs().contains("PASSWORD") || prefs().contains("REMEMBERACCOUNT"));
		assertEquals("", text(loginScreen(), R.id.et_user));
	}

	@Test
	public void forgottenPasswordResetsItWithTheSmsCode() {
		LoginActivity login = loginScreen();
		click(login, R.id.forget_password);
		ForgetPwdActivity forget = open(login, ForgetPwdActivity.class);
		type(forget, R.id.et_register_user, MEMBER_MOBILE);
		click(forget, R.id.btn_send_code);
		waitForToast("验证码已发送");
		// The new password is typed twice along with the code the server recorded for this number.
		type(forget, R.id.et_new, "654321", R.id.et_confirm, "654321", R.id.et_verification_code, server.smsCode(MEMBER_MOBILE));
		click(forget, R.id.btn_finish);
		waitForToast("密码已重置，请登录");
		assertTrue(forget.isFinishing());

		type(login, R.id.et_user, MEMBER_MOBILE, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
		assertEquals(1, prefs().getInt("USERID", 0));
	}

	/** Each press fills what the last toast asked for; the next check speaks. */
	static void checks(BaseActivity screen, int button, Object... steps) {
		// Steps come in triples: field id, text to type, expected toast. Each field is typed
		// before the press, so the triples must follow the order in which the screen checks its
		// fields.
		for (int i = 0; i < steps.length; i += 3) {
			type(screen, steps[i], steps[i + 1]);
			click(screen, button);
			assertEquals(steps[i + 2], toast());
		}
	}

	@Test
	public void registerFormChecksInOrder() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.btn_finish);
		assertEquals("请输入手机号码", toast());
		// A ten-digit number fails the mobile check; once the mobile is valid, the password is
		// asked for next and then the SMS code.
		checks(reg, R.id.btn_finish, R.id.et_register_user, "1390000000", "请输入正确的中国大陆手机号",
				R.id.et_register_user, "13900000001", "请输入密码",
				R.id.et_register_password, "abc123", "请输入短信验证码");
		type(reg, R.id.et_register_user, MEMBER_MOBILE);
		click(reg, R.id.btn_send_code);
		// Whether a number is already registered is checked on sending the code; the seed member's
		// number is.
		waitForToast("该手机号已注册");
	}

	@Test
	public void forgottenPasswordFormChecksInOrder() {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		click(forget, R.id.btn_finish);
		assertEquals("请输入手机号码", toast());
		// 10000000000 has 0 as its second digit, so it fails the mobile pattern. The new and
		// confirm passwords are then checked for presence, for a length of at least six and for a
		// match, before the SMS code is asked for.
		checks(forget, R.id.btn_finish, R.id.et_register_user, "10000000000", "请输入正确的中国大陆手机号",
				R.id.et_register_user, "13900000001", "请输入您的新密码！",
				R.id.et_new, "12345", "密码不能少于6位！",
				R.id.et_new, "123456", "请再次输入您的新密码！",
				R.id.et_confirm, "12345", "密码不能少于6位！",
				R.id.et_confirm, "123457", "两次输入的新密码不一致！",
				R.id.et_confirm, "123456", "请输入短信验证码");
		click(forget, R.id.btn_send_code);
		// 13900000001 is not in the seed data, so the server refuses both sending a code and,
		// below, the reset itself, and the screen stays open.
		waitForToast("该手机号尚未注册");
		type(forget, R.id.et_verification_code, "123456");
		click(forget, R.id.btn_finish);
		waitForToast("该手机号尚未注册");
		assertFalse(forget.isFinishing());
	}
}
