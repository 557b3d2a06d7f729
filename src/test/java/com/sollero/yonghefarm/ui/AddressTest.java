/*
 * Tests the address book screens against the server replacement, logged in as the seed member
 * before each test. Addresses are seeded and read back with direct server posts, so the assertions
 * check both what the screens show and what the server stored. The list screen, its pick mode for
 * checkout, the add and edit forms with the three-level area picker, and the long-press delete
 * menu are each driven as a user would. Every screen is built from the intent that the previous
 * one started.
 */
package com.sollero.yonghefarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.FarmTestCase;
import com.sollero.yonghefarm.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AddressTest extends FarmTestCase {

	@Before
	public void logInAsTheMember() {
		// The server is not restarted between these tests, so addresses added earlier in the class
		// remain; the tests read the last row instead of a fixed position.
		logIn(MEMBER_MOBILE, MEMBER_PASSWORD);
	}

	private static void addAddress(String name) throws Exception {
		// The JSON uses single quotes, which the org.json parser accepts; is_default is 0, so the
		// address is not marked as the default.
		post("user_address_add", "{accept_name:'" + name + "',mobile:'13900000000',area:'北京市 北京市 朝阳区',address:'农场路1号',is_default:0}");
	}

	/** The address that the server holds last for the user. */
	private static JSONObject lastSaved() throws Exception {
		JSONArray all = post("user_address_list", "{}").getJSONArray("AddressList");
		// With an empty list, getJSONObject(-1) throws.
		return all.getJSONObject(all.length() - 1);
	}

	private static ListView loaded(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		// A non-null adapter is taken as the sign that the list reply has arrived.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that are not laid out or not visible can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void fill(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Picks province, city and district in the area picker that the form opens; the pickers' titles. */
	private static String pickArea(ActivityController<? extends Activity> form, int... rows) {
		// Each picker level is built from the intent that the previous screen started; tapping a
		// row must finish that picker and may start the next level.
		click(form.get(), R.id.rl_area);
		Intent next = started(form.get());
		String titles = "";
		for (int position : rows) {
			AreaActivity picker = Robolectric.buildActivity(AreaActivity.class, next).setup().get();
			titles += text(picker, R.id.title_name) + " ";
			loaded(picker, R.id.lvArea).performItemClick(null, position, position);
			assertTrue(picker.isFinishing());
			next = started(picker);
		}
		assertNull(next);// the district ends the chain
		// The form is paused and resumed as on coming back from the pickers, after which the
		// picked area is expected in tv_area.
		form.pause().resume();
		// The titles are joined with single spaces, one per level, for example "省份选择 城市选择 区域选择".
		return titles.trim();
	}

	@Test
	public void personalAddressesListsThemAndATapOpensTheEditor() throws Exception {
		addAddress("张三");
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		click(personal, R.id.rl_adress_manage);
		// Built from the intent that the personal screen started when its address row was clicked.
		AdressActivity addresses = Robolectric.buildActivity(AdressActivity.class, started(personal)).setup().get();
		ListView list = loaded(addresses, R.id.lvAddress);
		// The seed data may already hold addresses, so the added one is found at the last
		// position.
		int last = list.getAdapter().getCount() - 1;
		assertEquals("张三", row(list, last, R.id.tv_link_name));
		assertEquals("13900000000", row(list, last, R.id.tv_link_tel));
		// The address line is the area and the street joined by a space.
		assertEquals("北京市 北京市 朝阳区 农场路1号", row(list, last, R.id.tv_address));
		list.performItemClick(null, last, last);
		assertEquals(EditAdressActivity.class.getName(), started(addresses).getComponent().getClassName());

		assertEquals(View.VISIBLE, addresses.findViewById(R.id.top_left_img).getVisibility());// the title bar's back arrow
		click(addresses, R.id.top_left_img);
		assertTrue(addresses.isFinishing());
	}

	@Test
	public void pickModeReturnsTheTappedAddressToCheckout() throws Exception {
		addAddress("赵六");
		// fromActivity 1 opens the list in pick mode, as checkout would.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), AdressActivity.class).putExtra("fromActivity", 1);
		AdressActivity addresses = Robolectric.buildActivity(AdressActivity.class, pick).setup().get();
		ListView list = loaded(addresses, R.id.lvAddress);
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		assertTrue(addresses.isFinishing());
		// In pick mode the tapped address comes back as extras of the result intent, with the area
		// and the street kept apart.
		Intent back = shadowOf(addresses).getResultIntent();
		assertEquals("赵六", back.getStringExtra("accept_name"));
		assertEquals("13900000000", back.getStringExtra("mobile"));
		assertEquals("北京市 北京市 朝阳区", back.getStringExtra("area"));
		assertEquals("农场路1号", back.getStringExtra("address"));
		assertTrue(back.getIntExtra("id", 0) > 0);
		assertNull(list.getOnItemLongClickListener());// no delete while picking
		// Picking only returns a result; no editor was started.
		assertNull(started(addresses));
	}

	@Test
	public void addingPicksTheAreaLevelByLevelAndSaves() throws Exception {
		AdressActivity addresses = Robolectric.buildActivity(AdressActivity.class).setup().get();
		click(addresses, R.id.tv_add);
		ActivityController<AddAdressActivity> add = Robolectric.buildActivity(AddAdressActivity.class, started(addresses)).setup();
		// Positions 1, 0 and 1 take the second province, its first city and that city's second
		// district.
		assertEquals("省份选择 城市选择 区域选择", pickArea(add, 1, 0, 1));
		assertEquals("四川省 成都市 武侯区", text(add.get(), R.id.tv_area));
		fill(add.get(), R.id.et_adress, "人民南路1号");
		fill(add.get(), R.id.et_name, "钱七");
		fill(add.get(), R.id.et_mobile, "13700000000");
		// One click turns the default switch on; the last assertion checks that the server stored
		// is_default 1.
		click(add.get(), R.id.wiperSwitch1);
		click(add.get(), R.id.btn_saving);
		idleUntil(add.get()::isFinishing);

		// A new list screen loads from the server again, so the row shows that the address was
		// saved.
		ListView list = loaded(Robolectric.buildActivity(AdressActivity.class).setup().get(), R.id.lvAddress);
		int last = list.getAdapter().getCount() - 1;
		assertEquals("钱七", row(list, last, R.id.tv_link_name));
		assertEquals("四川省 成都市 武侯区 人民南路1号", row(list, last, R.id.tv_address));
		assertEquals(1, lastSaved().getInt("is_default"));
	}

	@Test
	public void theFormChecksLoginAreaAddressNameAndMobileInThatOrder() throws Exception {
		// Being static, the value outlives the form that set it; the is_default check below
		// asserts that a new form does not take it over.
		AddAdressActivity.is_default = 1;// as a form saved before with the switch on leaves it
		AddAdressActivity form = Robolectric.buildActivity(AddAdressActivity.class).setup().get();
		click(form, R.id.btn_saving);
		waitForToast("请选择所在地区");
		((TextView) form.findViewById(R.id.tv_area)).setText("北京市 北京市 海淀区");
		click(form, R.id.btn_saving);
		waitForToast("请填写详细地址");
		fill(form, R.id.et_adress, "学院路2号");
		click(form, R.id.btn_saving);
		waitForToast("请填写收货人姓名");
		fill(form, R.id.et_name, "孙八");
		click(form, R.id.btn_saving);
		waitForToast("请填写手机号码");
		fill(form, R.id.et_mobile, "13600000000");
		click(form, R.id.btn_saving);
		idleUntil(form::isFinishing);
		assertEquals("孙八", lastSaved().getString("accept_name"));
		assertEquals(0, lastSaved().getInt("is_default"));// the switch stayed off

		// Clearing userInfo drops the stored login, so even an empty form answers with the login
		// check before any field check.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
		click(Robolectric.buildActivity(AddAdressActivity.class).setup().get(), R.id.btn_saving);
		waitForToast("请登录");
	}

	@Test
	public void editingShowsTheAddressAndSavesANewlyPickedArea() throws Exception {
		addAddress("李四");
		AdressActivity addresses = Robolectric.buildActivity(AdressActivity.class).setup().get();
		ListView list = loaded(addresses, R.id.lvAddress);
		int last = list.getAdapter().getCount() - 1;
		// Outside pick mode, tapping a row starts the editor for that address.
		list.performItemClick(null, last, last);
		ActivityController<EditAdressActivity> edit = Robolectric.buildActivity(EditAdressActivity.class, started(addresses)).setup();
		assertEquals("北京市 北京市 朝阳区", text(edit.get(), R.id.tv_area));
		assertEquals("李四", text(edit.get(), R.id.et_name));
		assertEquals("农场路1号", text(edit.get(), R.id.et_adress));
		// Positions 0, 1 and 0 keep the first province but choose its second city and that city's
		// first district.
		pickArea(edit, 0, 1, 0);
		assertEquals("北京市 北京郊县 密云区", text(edit.get(), R.id.tv_area));
		click(edit.get(), R.id.btn_saving);
		idleUntil(edit.get()::isFinishing);

		list = loaded(Robolectric.buildActivity(AdressActivity.class).setup().get(), R.id.lvAddress);
		// The same position now shows the new area, so the edit changed the address in place
		// rather than adding another one.
		assertEquals("北京市 北京郊县 密云区 农场路1号", row(list, last, R.id.tv_address));
	}

	@Test
	public void theLongPressMenuDeletesTheAddress() throws Exception {
		addAddress("王五");
		AdressActivity addresses = Robolectric.buildActivity(AdressActivity.class).setup().get();
		ListView list = loaded(addresses, R.id.lvAddress);
		int count = list.getAdapter().getCount();
		// setSelection scrolls the last row into view so that row can find it among the on-screen
		// children.
		list.setSelection(count - 1);
		View pressed = row(list, count - 1);// a finger held on the row past the long-press timeout, then lifted
		// The centre of the row, in the list's own coordinates.
		float x = pressed.getWidth() / 2f, y = pressed.getTop() + pressed.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper past the tap and long-press timeouts fires the list's pending
		// long-press check while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The lift keeps the same down time and spot, so it ends the same gesture; since the long
		// press has already consumed it, no item click follows.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press starts the ContextMenu screen instead of the editor.
		Intent menuIntent = started(addresses);
		assertEquals(ContextMenu.class.getName(), menuIntent.getComponent().getClassName());
		assertNull(started(addresses));// no editor
		ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, menuIntent).setup().get();
		click(menu, R.id.tv_delete);
		ShadowActivity shadowMenu = shadowOf(menu);
		// Results are not passed between activities built this way, so the menu's result code and
		// intent are handed to the list screen by hand.
		shadowOf(addresses).receiveResult(menuIntent, shadowMenu.getResultCode(), shadowMenu.getResultIntent());
		waitForToast("删除成功");
		// The list reloads after the delete reply, so the test waits for one row fewer.
		idleUntil(() -> list.getAdapter().getCount() == count - 1);
		// The deleted name no longer appears anywhere in the server's list.
		assertFalse(post("user_address_list", "{}").toString().contains("王五"));
	}
}
