/*
 * Opens the distribution orders, mall orders and address screens against a server holding none of
 * either. First it uses a valid login, which must set empty adapters and show no toast. Then it
 * uses a token the server rejects, under which the order lists toast 加载失败 and set no adapter,
 * while the address list stays silent and empty.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The list screens on an empty reply and on a refusal; this class's server holds no orders and no addresses. */
public class ListRepliesTest extends FarmTestCase {

	private static ListView open(Class<? extends Activity> screen, int listId) {
		return Robolectric.buildActivity(screen).setup().get().findViewById(listId);
	}

	@Test
	public void emptyRepliesListNothingAndRefusalsSayLoadingFailed() {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		for (ListView list : new ListView[] { open(DistributionOrdersActivity.class, R.id.distribution_dindan_list),
				open(ShoppingOrdersActivity.class, R.id.shopping_dindan_list), open(AdressActivity.class, R.id.lvAddress) }) {
			// An empty reply still sets an adapter, so waiting for one shows the reply has been
			// handled.
			idleUntil(() -> list.getAdapter() != null);
			assertEquals(0, list.getAdapter().getCount());
		}
		assertEquals(0, ShadowToast.shownToastCount());

		// a login that the server no longer knows
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("USRERTOKEN", "stale").commit();
		ListView orders = open(DistributionOrdersActivity.class, R.id.distribution_dindan_list);
		waitForToast("加载失败");
		// The refusal leaves the adapter unset, which is what separates it from an empty reply.
		assertNull(orders.getAdapter());
		// Cleared so the next wait cannot match the toast the first list already showed.
		ShadowToast.reset();
		orders = open(ShoppingOrdersActivity.class, R.id.shopping_dindan_list);
		waitForToast("加载失败");
		assertNull(orders.getAdapter());
		// the address list says nothing and lists nothing
		ListView addresses = open(AdressActivity.class, R.id.lvAddress);
		idleUntil(() -> addresses.getAdapter() != null);
		assertEquals(0, addresses.getAdapter().getCount());
	}
}
