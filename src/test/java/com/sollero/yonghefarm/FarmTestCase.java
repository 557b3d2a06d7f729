/*
 * Base for the app's Robolectric tests. Before each test class a FarmServer starts on a free port
 * and the app's API base is pointed at it; the server is stopped after the class. Replies are
 * handed to the app through the main looper, so the helpers idle that looper, once or repeatedly
 * until a condition holds, before a test reads the screen. Other helpers drive screens as a user
 * would, and post sets up data by calling the server directly as the stored login.
 */
package com.sollero.yonghefarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.stub.FarmServer;
import com.sollero.yonghefarm.ui.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement on a free port for each test class and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestCase {
	/** The member account of stubs/server/farm-data.json (group 2). */
	protected static final String MEMBER_MOBILE = "13800000000";
	protected static final String MEMBER_PASSWORD = "123456";
	/**
	 * Shared by every test of the class; restartServer replaces it.
	 */
	protected static FarmServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = FarmServer.start(0);
		// APIURL is a static field that can be assigned, so every screen built afterwards talks to
		// this server; the trailing slash lets call paths be appended directly.
		Constants.APIURL = "http://localhost:" + server.port() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time, because the server answers on real
		// threads; the 20 ms sleep gives those threads time to reply between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each idle runs whatever the reply callbacks have posted to the main thread so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not get its reply in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// String.valueOf turns a missing toast (null) into "null", so the comparison never throws.
		idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick runs the listener at once; the idle that follows runs anything it posted,
		// but a server reply may still need idleUntil.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user would. */
	protected static void logIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		// The login screen finishes once a login succeeds, so isFinishing shows that the reply has
		// been handled.
		idleUntil(login::isFinishing);
	}

	/** The activity that the given one started last. */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity also takes the intent off the shadow's queue, so a second call
		// gives the next started activity, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Types into the fields: id, text, id, text... */
	protected static void type(Activity activity, Object... idsAndTexts) {
		// Arguments come in pairs, an Integer view id followed by a String; an odd count fails on
		// the missing text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the activity that the given one started, after checking its class. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = started(from);
		// A wrong screen fails the assertion; when nothing was started, the null intent throws
		// instead.
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent that was actually started, so it sees the extras
		// that the first screen put there.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Replaces the class's server by a fresh one: the state of farm-data.json, every login forgotten. */
	protected static void restartServer() throws Exception {
		server.stop();
		// startServer points APIURL at the new server as well, since it may be on another port.
		startServer();
	}

	/** Posts a call of the server replacement (mcsf/CALL.ashx) as the logged-in user, to set up data. */
	protected static JSONObject post(String call, String json) throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		// The body carries the login stored in the userInfo preferences; the defaults are sent
		// when nobody has logged in.
		JSONObject body = new JSONObject(json).put("user_id", sp.getInt("USERID", 0)).put("user_token", sp.getString("USRERTOKEN", ""));
		// For the call "user_address_list" the URL is the API base plus
		// mcsf/user_address_list.ashx.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.APIURL + "mcsf/" + call + ".ashx").openConnection();
		// setDoOutput makes the connection send the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply is read whole and parsed as one JSON object; an HTTP error status makes
		// getInputStream throw.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row that a list shows at the given position, once laid out. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the rows now on screen, so the position is shifted by the first
		// visible one; a row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the plus of the quantity stepper (view.AddAndSubView) in a row or box n times, or its minus -n times. */
	protected static void step(View where, int n) {
		// Looks for either stepper container id in the given view; the stepper itself is the
		// container's first child.
		View box = where.findViewById(R.id.llAddAndSub) != null ? where.findViewById(R.id.llAddAndSub) : where.findViewById(R.id.llAddAndSub1);
		ViewGroup stepper = (ViewGroup) ((ViewGroup) box).getChildAt(0);
		for (int i = 0; i < Math.abs(n); i++) {
			// Child 2 is the plus button and child 0 the minus, in the order AddAndSubView adds
			// them; n = -3 taps the minus three times.
			stepper.getChildAt(n > 0 ? 2 : 0).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
