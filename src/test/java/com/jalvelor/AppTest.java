package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import shopserver.ShopServer;

/** Shared test helper: a fresh shop server replacement per test, the app pointed at it, and waiting on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;
	private com.sun.net.httpserver.HttpServer blank;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		System.setProperty("shop.server", server.url());
	}

	@After
	public void stopServer() throws Exception {
		// Replies still on their way arrive in this test, not in the next test's set-up.
		java.lang.reflect.Field f = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
		waitFor("replies", () -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		if (blank != null) blank.stop(0);
	}

	/** From now on every request fails to connect, as with no network. */
	protected static void offline() {
		System.setProperty("shop.server", "http://127.0.0.1:1");
	}

	/** From now on every request gets an empty reply body. */
	protected void emptyReplies() throws Exception {
		blank = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		blank.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		blank.start();
		System.setProperty("shop.server", "http://127.0.0.1:" + blank.getAddress().getPort());
	}

	/** Waits until the progress dialog shown last is gone and a toast holding `message` tells of the failed load. */
	protected static void loadFailedShown(String message) throws Exception {
		waitFor("dialog gone and toast " + message, () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& toast() != null && toast().contains(message));
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits until the shared AbHttpQueue has run every item queued before this call. */
	protected static void queueIdle() throws Exception {
		boolean[] idle = { false };
		com.ab.net.AbHttpItem marker = new com.ab.net.AbHttpItem();
		marker.callback = new com.ab.net.AbHttpCallback() {
			public void get() {}
			public void update() { idle[0] = true; }
		};
		com.ab.net.AbHttpQueue.getInstance().download(marker);
		waitFor("queue idle", () -> idle[0]);
	}

	/** Lets time pass on the main looper (delayed messages, animations). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent the activity started last (asserts there is one). */
	protected static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Starts the activity that `from` started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity from) throws Exception {
		Intent intent = started(from);
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** How many fragments the activity's manager holds now, restored ones included. */
	protected static int fragmentCount(android.support.v4.app.FragmentActivity a) {
		int n = 0;
		for (Object f : a.getSupportFragmentManager().getFragments()) if (f != null) n++;
		return n;
	}

	protected static MyAccount account() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getMyAccount();
	}

	/** Logs the account in as the server's member with this mobile, the way LoginActivity records it. */
	protected MyAccount logIn(String mobile) {
		JSONObject m = shopserver.Store.find(server.store.members, "mobile", mobile);
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", m.optString("id"));
		user.put("username", m.optString("username"));
		user.put("mobile", mobile);
		user.put("vip", m.optInt("vip"));
		user.put("real_name_check", m.optInt("real_name_check"));
		user.put("paypasstype", m.optInt("paypasstype"));
		account().onLoginSuccess(user);
		return account();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the view `openId`, waits for a dialog that shows `item` and clicks that item. */
	protected static void pick(Activity a, int openId, String item) throws Exception {
		click(a, openId);
		View[] found = new View[1];
		waitFor(item, () -> {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && (found[0] = withText(d.getWindow().getDecorView(), item)) != null;
		});
		found[0].performClick();
	}

	/** The first view under root that shows exactly this text, or null. */
	protected static View withText(View root, String s) {
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			View v = withText(((android.view.ViewGroup) root).getChildAt(i), s);
			if (v != null) return v;
		}
		return null;
	}

	/** The text of view textId in each row the list's adapter holds now (rows built as the list builds them). */
	protected static java.util.List<String> rows(android.widget.AdapterView<?> list, int textId) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), textId));
		return out;
	}

	/** Pulls the list down from its top, as a finger does to refresh it, and waits for the loads queued so far. */
	protected static void pull(android.widget.AbsListView list) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
		listLoadsDone();
	}

	/** While loads fail, a pull and showing the last row keep the rows and toast why; back online, after a pull, the last row loads the next page. */
	protected void failingLoadsKeepTheRows(android.widget.ListView list, String why) throws Exception {
		int n = list.getAdapter().getCount();
		pull(list);
		waitFor("failed pull", () -> toast() != null && toast().contains(why));
		assertEquals(n, list.getAdapter().getCount());
		ShadowToast.reset();
		list.setSelection(n - 1);
		waitFor("failed page", () -> toast() != null && toast().contains(why));
		listLoadsDone();
		assertEquals(n, list.getAdapter().getCount());
		System.setProperty("shop.server", server.url());
		list.setSelection(0);
		waitFor("top", () -> list.getFirstVisiblePosition() == 0);
		pull(list);
		list.setSelection(n - 1);
		waitFor("next page", () -> list.getAdapter().getCount() > n);
	}

	/** Waits until the list loads queued so far (AbHttpQueue runs one at a time) have run, shown or not. */
	protected static void listLoadsDone() throws Exception {
		final boolean[] ran = { false };
		com.ab.net.AbHttpItem mark = new com.ab.net.AbHttpItem();
		mark.callback = new com.ab.net.AbHttpCallback() {
			public void get() {
			}

			public void update() {
				ran[0] = true;
			}
		};
		com.ab.net.AbHttpQueue.getInstance().download(mark);
		waitFor("queued list loads", () -> ran[0]);
	}
}
