/*
 * Drives the home tab of the main screen. The adapter positions after the list's header views are
 * the promotion sections, each built from the server's home data. Tests rebuild the section views
 * from the adapter to read section names and product tiles, then change the store's home data and
 * pull to reload. Other tests press buttons and check which activity is started or which tab is
 * shown.
 */
package com.jalvelor;

import static com.jalvelor.MainTabsJobsTest.assertTab;
import static com.jalvelor.MainTabsJobsTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.JalveLorActivity;
import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.MarketsActivity;
import com.jalvelor.activity.NutritionPackageActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.ShopCartActivity;
import com.jalvelor.activity.SpecialtyActivity;

/** The home tab: J6 browse, J7 open a product, J9 go to search, J10 the shortcut buttons, J11 the points toast. */
public class HomeJobsTest extends AppTest {

	/** The section views the home list builds, one per promotion section. */
	private static List<View> sections(ListView home) {
		List<View> out = new ArrayList<View>();
		// Starts after the header views so only sections are returned; each view is freshly built
		// by the adapter.
		for (int i = home.getHeaderViewsCount(); i < home.getAdapter().getCount(); i++) out.add(home.getAdapter().getView(i, null, home));
		return out;
	}

	private static List<String> sectionNames(ListView home) {
		List<String> out = new ArrayList<String>();
		for (View v : sections(home)) out.add(text(v, R.id.sort_name));
		return out;
	}

	@Test // J6
	public void homeShowsCarouselAndSectionsAndAPullReloadsThem() throws Exception {
		MainActivity main = openMain();
		ListView home = main.findViewById(R.id.frament0_list);
		assertEquals(Arrays.asList("限时抢购", "每日特价", "特产特价", "精选营养"), sectionNames(home));
		View first = sections(home).get(0);
		assertEquals("每日坚果 30袋", text(first, R.id.product_name01));
		assertEquals("¥129.00", text(first, R.id.product_price01));
		assertEquals("五常稻花香大米 5kg", text(first, R.id.product_name02));
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.product_content)).getChildCount());
		ViewPager carousel = (ViewPager) ((ViewGroup) main.findViewById(R.id.title_carousel)).getChildAt(0);
		waitFor("carousel", () -> carousel.getAdapter().getCount() == 3);

		// Leaves only section 12 in the home data, so a successful reload shows exactly one
		// section.
		server.store.data.getJSONObject("home").put("sections", new JSONArray().put("12"));
		long t = SystemClock.uptimeMillis();
		// A down, a move 290 px lower and an up make the pull gesture.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		waitFor("reloaded sections", () -> sectionNames(home).equals(Arrays.asList("热卖推荐")));
		// Section 12 holds three product tiles, against two in the first section.
		assertEquals(3, ((ViewGroup) sections(home).get(0).findViewById(R.id.product_content)).getChildCount());
	}

	@Test // J6 when loads fail
	public void aFailedPullKeepsTheSectionsAndSaysWhyAndAnErrorReplyLeavesTheCarouselEmpty() throws Exception {
		server.store.data.getJSONObject("home").remove("carousel"); // the server answers the carousel with 服务器错误, root {}
		MainActivity main = openMain();
		ListView home = main.findViewById(R.id.frament0_list);
		// Goes offline only after the first load, so the sections exist before the pull fails.
		offline();
		pull(home);
		waitFor("failure shown", () -> toast() != null && toast().contains("Connection refused"));
		// The failed pull leaves the earlier sections in place.
		assertEquals(Arrays.asList("限时抢购", "每日特价", "特产特价", "精选营养"), sectionNames(home));
		ViewPager carousel = (ViewPager) ((ViewGroup) main.findViewById(R.id.title_carousel)).getChildAt(0);
		// The error reply for the carousel leaves the pager with no pages.
		assertEquals(0, carousel.getAdapter().getCount());
	}

	@Test // J7
	@SuppressWarnings("unchecked")
	public void tappingAProductOpensItsDetail() throws Exception {
		MainActivity main = openMain();
		ListView home = main.findViewById(R.id.frament0_list);
		sections(home).get(1).findViewById(R.id.product_item02).performClick(); // 每日特价: 2, 5 / 1, 8
		// Reads the product map handed to the detail before following the intent; id 5 is the
		// second tile of 每日特价.
		HashMap<String, Object> product = ((ArrayList<HashMap<String, Object>>) org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity().getSerializableExtra("data_list")).get(0);
		assertEquals("5", product.get("id"));
		Activity detail = follow(main);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("农家散养土鸡蛋 30枚", text(detail, R.id.goods_name));
	}

	@Test // J9
	public void theSearchBoxOpensTheSearchTab() throws Exception {
		MainActivity main = openMain();
		MainTabsJobsTest.in(main, 0, R.id.search_btn).performClick();
		assertTab(main, 2);
	}

	@Test // J10 J11
	public void theShortcutButtonsLeadToTheirScreens() throws Exception {
		MainActivity main = openMain();
		// Buttons and expected screens pair by index. While logged out, both the cart and the user
		// centre lead to login.
		int[] buttons = { R.id.markets_btn, R.id.specialty_btn, R.id.xc_shop_btn, R.id.nutrition_package_btn, R.id.shop_cart, R.id.user_center_btn };
		Class<?>[] screens = { MarketsActivity.class, SpecialtyActivity.class, JalveLorActivity.class, NutritionPackageActivity.class,
				LoginActivity.class, LoginActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
		// The points button only shows a toast and starts nothing.
		click(main, R.id.integration_ly_btn);
		assertEquals("积分乐园开发中...", toast());
		// The sort button switches to tab 1 instead of starting an activity.
		click(main, R.id.sort_btn);
		assertTab(main, 1);

		logIn("13800000000");
		// Returns to the home tab, since the sort button left tab 1 showing.
		click(main, R.id.fragment0_btn);
		click(main, R.id.shop_cart);
		assertEquals(ShopCartActivity.class.getName(), started(main).getComponent().getClassName());
		click(main, R.id.user_center_btn);
		// Once logged in, the user centre is tab 3 of the main screen rather than the login
		// screen.
		assertTab(main, 3);
	}
}
