package com.sollero.yonghefarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.stub.FarmServer;
import com.sollero.yonghefarm.ui.LoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement on a free port for each test class and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestCase {
	/** The member account of stubs/server/farm-data.json (group 2). */
	protected static final String MEMBER_MOBILE = "13800000000";
	protected static final String MEMBER_PASSWORD = "123456";
	protected static FarmServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = FarmServer.start(0);
		Constants.APIURL = "http://localhost:" + server.port() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user would. */
	protected static void logIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		idleUntil(login::isFinishing);
	}

	/** The activity that the given one started last. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row that a list shows at the given position, once laid out. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the plus of the quantity stepper (view.AddAndSubView) in a row or box n times, or its minus -n times. */
	protected static void step(View where, int n) {
		View box = where.findViewById(R.id.llAddAndSub) != null ? where.findViewById(R.id.llAddAndSub) : where.findViewById(R.id.llAddAndSub1);
		ViewGroup stepper = (ViewGroup) ((ViewGroup) box).getChildAt(0);
		for (int i = 0; i < Math.abs(n); i++) {
			stepper.getChildAt(n > 0 ? 2 : 0).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
