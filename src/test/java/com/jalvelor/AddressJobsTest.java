/*
 * Drives the address list and the add/edit screen against the test server's address store. Each
 * test seeds rows with seed(), opens the list logged in as the demo member, and follows the add or
 * edit intent into AddAddressActivity; pausing and resuming the kept list controller makes the
 * rows load again. Region picks go through the choose dialogs, and the saved ids are read back
 * from the store.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalvelor.activity.AddAddressActivity;
import com.jalvelor.activity.MyAddressActivity;
import com.jalvelor.activity.R;

/** J83 view my addresses, J84 add, J85 edit, J86 delete, J87 pick the region, J88 save (empty field refused). */
public class AddressJobsTest extends AppTest {

	/**
	 * Kept so later steps can pause and resume the list to make it reload.
	 */
	private ActivityController<MyAddressActivity> list;

	/** Opens my address list (logged in as the demo member) once the server's rows show. */
	private ListView openList(int rows) throws Exception {
		logIn("13800000000");
		list = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView v = list.get().findViewById(R.id.address_list);
		// Both the adapter count and the laid-out child count must match, since rows are read
		// through their views.
		waitFor(rows + " rows", () -> v.getAdapter() != null && v.getAdapter().getCount() == rows && v.getChildCount() == rows);
		return v;
	}

	private void seed(String street) throws Exception {
		// A fixed row (id 7, member 1) whose region ids 2, 201 and 20101 carry the names shown in
		// the list.
		server.store.addresses.add(new JSONObject().put("id", "7").put("uid", "1").put("provinceId", "2").put("provinceName", "广东省")
				.put("cityId", "201").put("cityName", "广州市").put("district_id", "20101").put("countyName", "天河区")
				.put("street", street).put("postalcode", "").put("userName", "张三").put("phoneNum", "13900000000"));
	}

	/**
	 * Opens the add screen and fills every field, so a save from here succeeds unless a test
	 * changes something.
	 */
	private static AddAddressActivity fillNew(MyAddressActivity from) throws Exception {
		click(from, R.id.add_address);
		AddAddressActivity add = (AddAddressActivity) follow(from);
		pick(add, R.id.choose_province, "广东省");
		pick(add, R.id.choose_city, "深圳市");
		pick(add, R.id.choose_area, "南山区");
		type(add, R.id.name_edi, "李四");
		type(add, R.id.phone_edi, "13700000000");
		type(add, R.id.detail_address, "科技园1号");
		return add;
	}

	@Test // J83
	public void listShowsMyAddresses() throws Exception {
		seed("天河路1号");
		ListView v = openList(1);
		assertEquals("收货人：张三", text(v.getChildAt(0), R.id.receiving_name));
		assertEquals("电话：13900000000", text(v.getChildAt(0), R.id.receiving_phone));
		// The address line joins province, city, district and street with no separators.
		assertEquals("收货地址：广东省广州市天河区天河路1号", text(v.getChildAt(0), R.id.receiving_address));
	}

	@Test // J84, J87
	public void addedAddressIsSavedAndListed() throws Exception {
		ListView v = openList(0);
		AddAddressActivity add = fillNew(list.get());
		assertEquals("添加收货地址", text(add, R.id.head_title));
		assertEquals("深圳市", text(add, R.id.city_txt));
		click(add, R.id.add_address_btn);
		waitFor("saved", add::isFinishing);
		JSONObject a = server.store.addresses.get(0);
		// The chosen region names are stored as ids 2, 202 and 20201, beside the typed fields.
		assertEquals("2 202 20201 李四 13700000000 科技园1号", a.getString("provinceId") + " " + a.getString("cityId") + " "
				+ a.getString("district_id") + " " + a.getString("userName") + " " + a.getString("phoneNum") + " " + a.getString("street"));
		// Pause and resume make the list load again, which shows the new row.
		list.pause().resume();
		waitFor("listed", () -> v.getChildCount() == 1);
		assertEquals("收货地址：广东省深圳市南山区科技园1号", text(v.getChildAt(0), R.id.receiving_address));
	}

	@Test // J85
	public void editedAddressIsUpdated() throws Exception {
		seed("天河路1号");
		ListView v = openList(1);
		v.getChildAt(0).findViewById(R.id.edit_btn).performClick();
		AddAddressActivity edit = (AddAddressActivity) follow(list.get());
		assertEquals("修改收货地址 天河区", text(edit, R.id.head_title) + " " + text(edit, R.id.area_txt));
		type(edit, R.id.detail_address, "体育西路2号");
		click(edit, R.id.add_address_btn);
		waitFor("saved", edit::isFinishing);
		assertEquals("体育西路2号", server.store.addresses.get(0).getString("street"));
		// Editing updates the row in place; no second row is added.
		assertEquals(1, server.store.addresses.size());
		list.pause().resume();
		waitFor("relisted", () -> v.getChildCount() == 1 && text(v.getChildAt(0), R.id.receiving_address).endsWith("体育西路2号"));
	}

	@Test // J86
	public void deleteAsksThenRemovesTheAddress() throws Exception {
		seed("天河路1号");
		ListView v = openList(1);
		v.getChildAt(0).findViewById(R.id.del_btn).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除?", text(d.getWindow().getDecorView(), R.id.hint_txt));
		d.findViewById(R.id.positive_btn).performClick();
		// Confirming the dialog removes the row from the adapter and from the server store.
		waitFor("removed", () -> v.getAdapter().getCount() == 0);
		assertEquals("删除成功", toast());
		assertTrue(server.store.addresses.isEmpty());
	}

	@Test // J87, J88: a new province drops the old city and district; an empty field is refused
	public void incompleteAddressIsRefused() throws Exception {
		openList(0);
		AddAddressActivity add = fillNew(list.get());
		pick(add, R.id.choose_province, "浙江省");
		// A new province clears both the city and the district.
		assertEquals("", text(add, R.id.city_txt) + text(add, R.id.area_txt));
		click(add, R.id.add_address_btn);
		assertEquals("请填写完整", toast());
		pick(add, R.id.choose_city, "杭州市");
		pick(add, R.id.choose_area, "西湖区");
		type(add, R.id.phone_edi, "");
		// Clears the previous toast so the next assertion sees only the new one.
		ShadowToast.reset();
		click(add, R.id.add_address_btn);
		assertEquals("请填写完整", toast());
		// An empty phone keeps the screen open and sends nothing.
		assertFalse(add.isFinishing());
		assertTrue(server.store.addresses.isEmpty());
		type(add, R.id.phone_edi, "13700000000");
		click(add, R.id.add_address_btn);
		waitFor("saved", add::isFinishing);
		// The second province's picks store ids 3, 301 and 30101.
		assertEquals("3 301 30101", server.store.addresses.get(0).getString("provinceId") + " "
				+ server.store.addresses.get(0).getString("cityId") + " " + server.store.addresses.get(0).getString("district_id"));
	}

	@Test // J87, J88: a new city drops the old district until one is chosen again
	public void aNewCityDropsTheOldDistrict() throws Exception {
		openList(0);
		AddAddressActivity add = fillNew(list.get()); // 广东省 深圳市 南山区
		pick(add, R.id.choose_city, "广州市");
		// A new city clears the district, so the save is refused until one is picked again.
		assertEquals("", text(add, R.id.area_txt));
		click(add, R.id.add_address_btn);
		assertEquals("请填写完整", toast());
		pick(add, R.id.choose_area, "天河区");
		click(add, R.id.add_address_btn);
		waitFor("saved", add::isFinishing);
		// The new city and district ids 201 and 20101 replace the first picks.
		assertEquals("201 20101", server.store.addresses.get(0).getString("cityId") + " " + server.store.addresses.get(0).getString("district_id"));
	}

	@Test // J83: back on the list, it is scrolled before the reload has come in
	public void listScrollsWhileItReloads() throws Exception {
		for (int i = 1; i <= 6; i++) seed("天河路" + i + "号");
		logIn("13800000000");
		list = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView v = list.get().findViewById(R.id.address_list);
		waitFor("rows", () -> v.getAdapter() != null && v.getChildCount() > 0);
		// From here every request fails to connect, so the reload started on resume never brings
		// rows.
		offline(); // the reload does not come in
		list.pause().resume();
		long t = SystemClock.uptimeMillis();
		// A drag from y 300 up to y 20 in 10-pixel steps scrolls the old rows while the reload is
		// pending.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 290; y > 20; y -= 10) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
		// The test passes once the failure toast appears, so the scroll must not crash the list.
		waitFor("failure shown", () -> toast() != null);
	}
}
