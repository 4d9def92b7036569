/*
 * Drives the four-tab host through Robolectric against the in-process shop server: switching tabs,
 * the login detour when the Me tab is opened, a recreated host, exit on a double back press, the
 * update prompt at start and the search tab. openMain launches MainActivity and blocks until the
 * home list holds rows beyond its headers. assertTab then polls until only the expected fragment
 * is visible and only its label carries the highlight colour, so every step checks fragment state
 * and label state together. in() looks inside one tab's fragment view, because the tabs reuse ids
 * and a lookup across the whole activity could reach the wrong tab.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SearchListActivity;
import com.jalvelor.activity.WellcomeActivity;

import shopserver.ShopServer;

/** The tab host: J3 switch tabs, J4 exit with two backs, J5 the new-version prompt, J14 the search tab. */
public class MainTabsJobsTest extends AppTest {
	/**
	 * Indexed by tab position 0 to 3, matching the fragment tags "fragment0" to "fragment3" used
	 * by assertTab and in.
	 */
	static final int[] LABELS = { R.id.fragment0_txt, R.id.fragment1_txt, R.id.fragment2_txt, R.id.fragment3_txt };

	/** Opens the tab host and waits until the home tab shows its sections. */
	static MainActivity openMain() throws Exception {
		MainActivity main = launch(MainActivity.class);
		ListView home = main.findViewById(R.id.frament0_list);
		// Comparing the count with the header count keeps a list that holds only header views from
		// passing as loaded.
		waitFor("home sections", () -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
		return main;
	}

	/** Waits until tab i alone is shown and its label alone is highlighted. */
	static void assertTab(MainActivity main, int i) throws Exception {
		waitFor("tab " + i, () -> {
			for (int t = 0; t < 4; t++) {
				// A label counts as highlighted only by this exact colour, so changing the
				// selected-tab colour in the app breaks this check.
				boolean on = ((TextView) main.findViewById(LABELS[t])).getCurrentTextColor() == Color.rgb(127, 178, 69);
				// A tab fails when its hidden flag equals "is the target", meaning the target is
				// hidden or another tab is shown, or when its highlight disagrees with that.
				// Returning false keeps waitFor polling. The fragment lookup is used without a
				// null check, so all four fragments must already be added.
				if (main.getSupportFragmentManager().findFragmentByTag("fragment" + t).isHidden() == (t == i) || on != (t == i)) return false;
			}
			return true;
		});
	}

	/** The view with this id inside tab i (the tabs share ids such as search_btn). */
	static android.view.View in(MainActivity main, int tab, int id) {
		// getView is null until the fragment has built its view, so this only works on tabs that
		// have been created.
		return main.getSupportFragmentManager().findFragmentByTag("fragment" + tab).getView().findViewById(id);
	}

	@Test // J3
	public void tabsSwitchAndTheMeTabOpensAfterLogin() throws Exception {
		MainActivity main = openMain();
		assertTab(main, 0);
		click(main, R.id.fragment1_btn);
		assertTab(main, 1);
		click(main, R.id.fragment2_btn);
		assertTab(main, 2);
		click(main, R.id.fragment0_btn);
		assertTab(main, 0);

		click(main, R.id.fragment3_btn);
		// The intent is peeked before follow consumes it, because receiveResult later needs this
		// same intent to route the login result back to main.
		Intent loginIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		// While login is on top, the host must stay on home; the Me tab shows only once the result
		// arrives.
		assertTab(main, 0);
		type(login, R.id.phone_number, "13800000000");
		type(login, R.id.password_edi, "123456");
		click(login, R.id.login_btn);
		waitFor("logged in", login::isFinishing);
		// Robolectric does not deliver activity results by itself; this passes login's result code
		// to main, after which the host must switch to tab 3.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertTab(main, 3);
		assertEquals("演示用户", text(main, R.id.user_name));
	}

	@Test // J3 after a rotation or a process restore
	public void aReCreatedTabHostKeepsOneSetOfTabsThatStillWork() throws Exception {
		// Built through a controller rather than launch, so that this same activity can be
		// recreated below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView home = c.get().findViewById(R.id.frament0_list);
		waitFor("home sections", () -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
		click(c.get(), R.id.fragment1_btn);
		assertTab(c.get(), 1);
		listLoadsDone();
		MainActivity main = c.recreate().get();
		// Restored fragments plus freshly added ones would give eight, so exactly four shows that
		// recreation reuses one set.
		assertEquals(4, fragmentCount(main));
		// The restored host starts on home, even though tab 1 was selected before recreation.
		assertTab(main, 0);
		// The home tab's search button must move to tab 2, which shows the restored fragments'
		// handlers reach the new activity.
		in(main, 0, R.id.search_btn).performClick();
		assertTab(main, 2);
	}

	@Test // J4
	public void twoBacksWithinTwoSecondsExit() throws Exception {
		MainActivity main = openMain();
		// One ACTION_DOWN event is reused for all three presses. Presses come at 0, 2100 and 3100
		// ms: a 2100 ms gap is over the two-second window and only warns again, while a 1000 ms
		// gap finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出示例商城", toast());
		idleFor(2100);
		main.dispatchKeyEvent(back);
		assertFalse("a back after 2 s only warns again", main.isFinishing());
		idleFor(1000);
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test // J5
	public void aNewerServerVersionIsOfferedAtStart() throws Exception {
		// Seeds the server's version record with versionCode "2" so the start-up check finds a
		// version to offer.
		server.store.data.put("version", ShopServer.obj("versionCode", "2", "versionName", "1.1"));
		account().saveIsFirstStartUpApp(false);
		WellcomeActivity splash = launch(WellcomeActivity.class);
		// Waits until the application's update state reports a new version, so the check has
		// finished before the splash moves on.
		waitFor("version check", () -> ((com.jalvelor.optimize.MyApplication) splash.getApplication())
				.getSoftUpdateDatator().getIsNewVersion());
		// Idles so the splash's delayed move forward can fire; follow then starts the next screen,
		// where the prompt appears.
		idleFor(2000);
		follow(splash);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The prompt's text is matched exactly, including the two line breaks between title and
		// message.
		assertEquals("软件版本更新提醒\n\n有新版本哦，快去下载吧！", text(prompt.getWindow().getDecorView(), R.id.hint_txt));
		assertEquals("以后再说", text(prompt.getWindow().getDecorView(), R.id.negative_btn));
		prompt.findViewById(R.id.negative_btn).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test // J14
	public void searchTabRefusesAnEmptyKeywordAndSearchesAGivenOne() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.fragment2_btn);
		// A keyword made only of spaces must count as empty: a toast is shown and no activity
		// starts.
		type(main, R.id.search_key, "  ");
		in(main, 2, R.id.search_btn).performClick();
		assertEquals("请输入关键字", toast());
		// getNextStartedActivity consumes the queue, so null here means the refused search started
		// nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// The surrounding spaces must be trimmed before the keyword is passed on, as the "keyword"
		// extra below shows.
		type(main, R.id.search_key, " 有机 ");
		in(main, 2, R.id.search_btn).performClick();
		Intent search = shadowOf(main).peekNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Search_keyword", search.getStringExtra("action"));
		assertEquals("有机", search.getStringExtra("keyword"));
		// Every product whose name contains the keyword is listed, in the server's order.
		assertEquals(java.util.Arrays.asList("有机西兰花 500g", "有机胡萝卜 1kg", "婴儿有机米粉 250g"),
				ShopPageJobsTest.listShown(main));
	}
}
