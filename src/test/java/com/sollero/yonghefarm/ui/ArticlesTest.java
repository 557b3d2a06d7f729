/*
 * Checks that a news row on the home screen and the about row in personal settings each open the
 * web page screen with the expected title. It also checks that the URL the WebView last loaded
 * serves a page with the expected heading. Each source screen is built first, and the intent it
 * started is then used to build a fresh WebviewActivity.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticlesTest extends FarmTestCase {

	/** The article screen shows the title and loads the server's page, which carries the heading. */
	private static void showsPage(Intent intent, String title, String heading) throws Exception {
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals(title, text(page, R.id.title_name));
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page is fetched again over the network because the shadowed WebView only records the
		// URL. The match is on the literal h2 element, so an attribute or extra whitespace inside
		// the tag makes it fail.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + heading + "</h2>"));
	}

	@Test
	public void aNewsItemAndSettingsAboutOpenTheirPages() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = home.findViewById(R.id.main_listview);
		// Row 0 exists only once the index reply has set an adapter, so clicking before that would
		// hit an empty list.
		idleUntil(() -> news.getAdapter() != null);
		news.performItemClick(null, 0, 0);
		showsPage(started(home), "本周配送时间调整", "本周配送时间调整");

		PersonSettingActivity settings = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
		click(settings, R.id.rl_about);
		showsPage(started(settings), "关于", "关于永和农场");
	}
}
