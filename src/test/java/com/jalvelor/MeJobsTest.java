/*
 * Covers the Me tab for a logged-in member: the account summary and its real-name check, each
 * personal section button opening its own screen, the VIP upgrade toast, and logging out and then
 * in as another member. openMe logs in first, opens the tab host and switches to tab 3, asserting
 * that it shows. Server records are edited directly in server.store before the app reads them.
 */
package com.jalvelor;

import static com.jalvelor.MainTabsJobsTest.assertTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;

import com.jalvelor.activity.AboutCxActivity;
import com.jalvelor.activity.AccountInfoActivity;
import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.MemberListActivity;
import com.jalvelor.activity.MyAddressActivity;
import com.jalvelor.activity.MyCommissionActivity;
import com.jalvelor.activity.MyOrderActivity;
import com.jalvelor.activity.MyWalletActivity;
import com.jalvelor.activity.R;

import shopserver.Store;

/** The Me tab: J15 account summary, J16 personal sections, J17 the VIP toast, J18 log out. */
public class MeJobsTest extends AppTest {
	/**
	 * Mobile number of the seeded demo member, used as the login for most tests.
	 */
	static final String DEMO = "13800000000";

	private MainActivity openMe(String mobile) throws Exception {
		// Logging in before the host opens lets tab 3 open directly instead of detouring to the
		// login screen.
		logIn(mobile);
		MainActivity main = MainTabsJobsTest.openMain();
		click(main, R.id.fragment3_btn);
		assertTab(main, 3);
		return main;
	}

	@Test // J15
	public void meTabShowsTheUserAndRefreshesTheRealNameCheck() throws Exception {
		// The server's flag is set before the tab opens; waiting for the account's field to reach
		// 1 shows that the tab fetches the value from the server.
		Store.find(server.store.members, "mobile", DEMO).put("real_name_check", "1");
		MainActivity main = openMe(DEMO);
		assertEquals("演示用户", text(main, R.id.user_name));
		waitFor("real-name check", () -> account().realNameCheck == 1);
	}

	@Test // J16 J17
	public void eachPersonalSectionOpensItsScreen() throws Exception {
		MainActivity main = openMe(DEMO);
		// buttons and screens are parallel arrays: button i must open screens[i], so both need the
		// same length and order.
		int[] buttons = { R.id.my_order_btn, R.id.my_wallet_btn, R.id.my_commission_btn, R.id.vip_list_btn, R.id.ship_address_btn,
				R.id.account_info_btn, R.id.about_xc_btn };
		Class<?>[] screens = { MyOrderActivity.class, MyWalletActivity.class, MyCommissionActivity.class, MemberListActivity.class,
				MyAddressActivity.class, AccountInfoActivity.class, AboutCxActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// Only the orders button is checked for its "order_all" extra; the extra is peeked
			// before follow consumes the intent.
			if (i == 0) assertEquals("order_all", org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity().getStringExtra("action"));
			Activity screen = follow(main);
			assertEquals(screens[i], screen.getClass());
			// Each screen must stay open, that is, accept the logged-in state it was given.
			assertFalse(screen.isFinishing());
		}
		click(main, R.id.go_up_vip_btn);
		assertEquals("升级VIP开发中...", toast());
	}

	@Test // J18
	public void logOutReturnsHomeAndTheNextUserSeesTheirOwnName() throws Exception {
		MainActivity main = openMe(DEMO);
		click(main, R.id.finish_login_btn);
		assertEquals("退出当前用户", toast());
		assertTab(main, 0);
		assertFalse(account().hasLogined);
		// Both the in-memory flag and the saved preference must be cleared; a saved true would
		// count the user as logged in again.
		assertFalse(main.getSharedPreferences("my_account", 0).getBoolean("has_logined", false));
		click(main, R.id.fragment3_btn);
		// After logging out, the Me button starts login instead, and the host stays on home.
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTab(main, 0);

		// Copies the demo record through a JSON round trip so the new member has every field, then
		// changes only its id, mobile and name.
		server.store.members.add(new JSONObject(Store.find(server.store.members, "mobile", DEMO).toString())
				.put("id", "2").put("mobile", "13900000002").put("username", "新用户"));
		logIn("13900000002");
		click(main, R.id.fragment3_btn);
		assertTab(main, 3);
		// The new member's own name must show, so the previous user's name is not kept on the tab.
		assertEquals("新用户", text(main, R.id.user_name));
		assertTrue(account().hasLogined);
	}
}
