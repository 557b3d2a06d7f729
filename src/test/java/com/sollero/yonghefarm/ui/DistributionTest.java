/*
 * Checks the distribution screen for a member and for a non-member, and the hot-item detail screen
 * reached from home. Each builds the screen, waits for its server data to fill the lists, then
 * changes quantities through the row steppers. The cart screens, opened from the intent the
 * distribution or detail screen started, show the same cart those steppers filled.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Distribution, a distribution item, and the member check. */
public class DistributionTest extends FarmTestCase {
	private static final String NOT_A_MEMBER = "对不起，您没有蔬菜配送系统的使用权限！欢迎加入我们的会员！";

	private static ListView items(PeiSongActivity peisong) {
		ListView items = peisong.findViewById(R.id.vegetable_info);
		// Waits for the first category's two rows, since steppers and names exist only after the
		// item reply arrives.
		idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		return items;
	}

	@Test
	public void membersStepperFillsTheDistributionCart() {
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
		PeiSongActivity peisong = Robolectric.buildActivity(PeiSongActivity.class).setup().get();
		ListView items = items(peisong);
		assertEquals(2, ((ListView) peisong.findViewById(R.id.vegetable_type)).getAdapter().getCount());
		assertEquals("小白菜", text(row(items, 0), R.id.tv_vegetable_name));
		assertFalse(ShadowToast.showedToast(NOT_A_MEMBER));
		step(row(items, 0), 2);
		step(row(items, 1), 1);
		// The cart badge totals quantities across rows, 2 + 1 = 3.
		assertEquals("3", text(peisong, R.id.gouwu_num));

		click(peisong, R.id.gouwuche);
		GouWuCheActivity cart = Robolectric.buildActivity(GouWuCheActivity.class, started(peisong)).setup().get();
		ListView rows = cart.findViewById(R.id.gowuche_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("3", text(cart, R.id.gouwu_num));
		// Stepping row 0 down by its full 2 removes it from the cart list, leaving 菠菜 with a badge
		// of 1.
		step(row(rows, 0), -2);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("菠菜", text(row(rows, 0), R.id.tv_goods_name));
		assertEquals("1", text(cart, R.id.gouwu_num));
		// Checkout is tapped on the distribution screen after the cart screen has changed the
		// cart.
		click(peisong, R.id.btn_jiesuan);
		assertEquals(JieSuanActivity.class.getName(), started(peisong).getComponent().getClassName());
	}

	@Test
	public void nonMemberGetsTheToastAndTheCartAndCheckoutStayShut() {
		logIn("13900000000", "123456");// group 1
		PeiSongActivity peisong = Robolectric.buildActivity(PeiSongActivity.class).setup().get();
		ListView items = items(peisong);
		assertTrue(ShadowToast.showedToast(NOT_A_MEMBER));
		// A non-member's rows get no stepper: llAddAndSub has no children.
		assertEquals(0, ((ViewGroup) row(items, 0).findViewById(R.id.llAddAndSub)).getChildCount());
		click(peisong, R.id.gouwuche);
		click(peisong, R.id.btn_jiesuan);
		// Nothing was started after either tap, so neither the cart nor checkout opened.
		assertNull(started(peisong));
	}

	@Test
	public void hotItemShowsItsBatchAndProcessAndItsStepperFillsTheDistributionCart() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Gallery hot = home.findViewById(R.id.main_remen_gallery);
		idleUntil(() -> hot.getAdapter() != null);
		// Position 1 of the hot gallery opens the detail screen. Its batch line fills in only
		// after its reply arrives, so the test waits on it before reading every field.
		hot.performItemClick(null, 1, 1);
		CaiPDetailsActivity item = Robolectric.buildActivity(CaiPDetailsActivity.class, started(home)).setup().get();
		idleUntil(() -> text(item, R.id.tv_batch_id).length() > 0);
		assertEquals("土豆 2024年第25周 网袋 2斤 15天 阴凉通风 永和农场大田", text(item, R.id.tv_details_vname) + " " + text(item, R.id.tv_batch_id)
				+ " " + text(item, R.id.tv_goods_package) + " " + text(item, R.id.tv_goods_weight) + " " + text(item, R.id.saving_day)
				+ " " + text(item, R.id.saving_mode) + " " + text(item, R.id.old_place));

		click(item, R.id.iv_zhongcai_process);
		Dialog process = ShadowDialog.getLatestDialog();
		assertTrue(process.isShowing());
		assertEquals(5, ((ListView) process.findViewById(R.id.process_list)).getAdapter().getCount());
		process.dismiss();

		// The detail screen's own stepper adds to the same distribution cart, as the cart screen
		// then shows.
		step(item.findViewById(R.id.llAddAndSub), 2);
		assertEquals("2", text(item, R.id.gouwu_num));
		click(item, R.id.gouwuche);
		GouWuCheActivity cart = Robolectric.buildActivity(GouWuCheActivity.class, started(item)).setup().get();
		assertEquals("土豆", text(row(cart.findViewById(R.id.gowuche_list), 0), R.id.tv_goods_name));
		assertEquals("2", text(cart, R.id.gouwu_num));
	}
}
