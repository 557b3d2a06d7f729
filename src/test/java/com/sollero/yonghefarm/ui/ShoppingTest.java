/*
 * Robolectric tests walk the mall list, a product page and the mall cart against the server
 * replacement, without a login. The lists load over the network, so products() is the wait each
 * test needs before reading rows. Quantities change through step() on a row, and the counts and
 * totals read back from the screen are price times count summed over the cart.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.entity.ProductInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The mall, a mall product and the carts (the distribution cart: DistributionTest). */
public class ShoppingTest extends FarmTestCase {

	private static ListView products(ShoppingActivity mall) {
		ListView products = mall.findViewById(R.id.vegetable_info);
		// The first category has two products, so this also marks the reload after switching back
		// to it: the count goes from the other category's 1 back to 2.
		idleUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
		return products;
	}

	@Test
	public void mallShowsCategoriesAndItsStepperFillsTheCart() {
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		ListView products = products(mall), types = mall.findViewById(R.id.vegetable_type);
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("有机西红柿", text(row(products, 0), R.id.tv_vegetable_name));
		assertEquals("￥12.8", text(row(products, 0), R.id.tv_vegetable_price));

		types.performItemClick(row(types, 1), 1, 1);
		// The list reloads in place; the first row's title changing shows that the second
		// category's products are in.
		idleUntil(() -> "散养土鸡蛋".equals(((ProductInfo) products.getAdapter().getItem(0)).title));
		assertEquals(1, products.getAdapter().getCount());
		step(row(products, 0), 2);
		assertEquals("2", text(mall, R.id.gouwu_num));
		// Two of this category's only product at ￥45.0 each make ￥90.0.
		assertEquals("￥90.0元", text(mall, R.id.total_price));

		types.performItemClick(row(types, 0), 0, 0);
		products(mall);
		step(row(products, 1), 1);
		assertEquals("3", text(mall, R.id.gouwu_num));
		// The cart outlives the switch between categories: one of the second vegetable at ￥8.5
		// makes 3 items and 90.0 + 8.5 = 98.5.
		assertEquals("￥98.5元", text(mall, R.id.total_price));
	}

	@Test
	public void productShowsItsDetailsAlbumPageAndProcessAndItsCartIconOpensTheMallCart() {
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		ListView products = products(mall);
		products.performItemClick(row(products, 0), 0, 0);
		ShoppingShowActivity show = Robolectric.buildActivity(ShoppingShowActivity.class, started(mall)).setup().get();
		// The price stays empty until product_details answers, so its text shows the reply has
		// arrived.
		idleUntil(() -> text(show, R.id.tv_shopping_price).length() > 0);
		assertEquals("有机西红柿", text(show, R.id.tv_details_vname));
		assertEquals("￥12.8元", text(show, R.id.tv_shopping_price));
		assertEquals("盒装 500克 7天 冷藏 永和农场一号棚", text(show, R.id.tv_goods_package) + " " + text(show, R.id.tv_goods_weight)
				+ " " + text(show, R.id.saving_day) + " " + text(show, R.id.saving_mode) + " " + text(show, R.id.old_place));
		ViewPager album = show.findViewById(R.id.main_viewpager);
		// The server builds one album entry per count in the product's albums field, and one
		// indicator dot is expected for each page.
		assertEquals(3, album.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) show.findViewById(R.id.viewpager_yindao)).getChildCount());
		// the album turns once round to its second picture: the pages it left have gone from the pager
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13000));
		assertEquals(1, album.getCurrentItem());
		assertEquals(3, album.getChildCount());
		// The row's link_url is m/view.aspx?id=101; only the end is checked, which leaves out the
		// host part.
		assertTrue(shadowOf((WebView) show.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/m/view.aspx?id=101"));

		click(show, R.id.iv_zhongcai_process);
		Dialog process = ShadowDialog.getLatestDialog();
		assertTrue(process.isShowing());
		assertEquals(5, ((ListView) process.findViewById(R.id.process_list)).getAdapter().getCount());
		process.dismiss();

		step(show.findViewById(R.id.llAddAndSub), 1);
		assertEquals("1", text(show, R.id.gouwu_num));
		click(show, R.id.gouwuche);
		GouWuCheActivity cart = Robolectric.buildActivity(GouWuCheActivity.class, started(show)).setup().get();
		assertEquals(1, ((ListView) cart.findViewById(R.id.gowuche_list)).getAdapter().getCount());
		// One added on the product page is enough for the cart icon to open the mall cart with
		// that line: 1 × 12.8 = ￥12.8.
		assertEquals("￥12.8元", text(cart, R.id.total_price));
	}

	@Test
	public void cartStepperChangesCountAndTotalAndRemovesItems() {
		ShoppingActivity mall = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		ListView products = products(mall);
		step(row(products, 0), 2);
		step(row(products, 1), 1);
		click(mall, R.id.gouwuche);
		GouWuCheActivity cart = Robolectric.buildActivity(GouWuCheActivity.class, started(mall)).setup().get();
		ListView rows = cart.findViewById(R.id.gowuche_list);
		// Two of the first product at 12.8 and one of the second at 8.5: 25.6 + 8.5 = 34.1 for 3
		// items.
		assertEquals("3 ￥34.1元", text(cart, R.id.gouwu_num) + " " + text(cart, R.id.total_price));

		step(row(rows, 1), 1);
		// One more of the second row: 4 items, 34.1 + 8.5 = 42.6.
		assertEquals("4 ￥42.6元", text(cart, R.id.gouwu_num) + " " + text(cart, R.id.total_price));
		step(row(rows, 0), -2);
		// Taking the first row down by 2 reaches zero and drops it, so the second product moves up
		// to row 0 and 2 × 8.5 = 17.0 is left.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("水果黄瓜", text(row(rows, 0), R.id.tv_goods_name));
		assertEquals("2 ￥17.0元", text(cart, R.id.gouwu_num) + " " + text(cart, R.id.total_price));
		step(row(rows, 0), -2);
		assertEquals(0, rows.getAdapter().getCount());
		// Emptying the last row leaves an empty list, and the total is still formatted with one
		// decimal.
		assertEquals("0 ￥0.0元", text(cart, R.id.gouwu_num) + " " + text(cart, R.id.total_price));
	}
}
