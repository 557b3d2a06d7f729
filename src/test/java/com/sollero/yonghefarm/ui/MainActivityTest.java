/*
 * Checks the home screen's index: list, gallery, ad pager and page dots all fill from one server
 * reply. The pager turns by itself on the main looper's clock. The section buttons start the
 * distribution, mall and personal screens. A second case stops the stub server so the index call
 * fails, then touches the empty pager.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends FarmTestCase {

	@Test
	public void homeShowsTheIndexAndOpensTheThreeSections() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = home.findViewById(R.id.main_listview);
		idleUntil(() -> news.getAdapter() != null);
		assertNull(home.findViewById(R.id.top_left_img));// no back arrow

		Gallery hot = home.findViewById(R.id.main_remen_gallery);
		ViewPager ads = home.findViewById(R.id.main_viewpager);
		LinearLayout dots = home.findViewById(R.id.viewpager_yindao);
		// stubs/server/farm-data.json: three ads, three hot items, three news
		assertEquals(3, news.getAdapter().getCount());
		assertEquals(3, hot.getAdapter().getCount());
		assertEquals(3, ads.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());

		// the pager turns by itself and shows the ad's title
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, ads.getCurrentItem());
		assertEquals("会员年卡八折", text(home, R.id.main_daohang));
		// once round to the same ad: the pages it left have gone from the pager
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(1, ads.getCurrentItem());
		// Three children remain after a full round, so pages left behind are not piling up in the
		// pager.
		assertEquals(3, ads.getChildCount());

		click(home, R.id.ll_vegetable_peisong);
		assertEquals(PeiSongActivity.class.getName(), started(home).getComponent().getClassName());
		click(home, R.id.ll_shopping_mall);
		assertEquals(ShoppingActivity.class.getName(), started(home).getComponent().getClassName());
		click(home, R.id.ll_personal_center);
		Intent personal = started(home);
		assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
	}

	@Test
	public void aTouchOnTheAdsAfterTheIndexFailedIsIgnored() throws Exception {
		// With the server stopped, the index call fails and a toast appears. The server is started
		// again at the end for the tests after this one.
		server.stop();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> toast() != null);// the index call failed
		ViewPager ads = home.findViewById(R.id.main_viewpager);
		// true means the pager took the down event without failing, though the index never filled
		// it.
		assertTrue(ads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		startServer();
	}
}
