/*
 * Exercises the market screen against the seeded shop server: the first load filling fixed slots
 * for specials, hot items and three zones, switching zones, opening a product or a zone category,
 * the "more" lists, and failed or empty first loads. open() launches the screen and waits until
 * the first specials slot is visible, which the tests take as the sign that the load has filled
 * the layout. Lists opened from the screen are read through listShown, shared with
 * ShopPageJobsTest.
 */
package com.jalvelor;

import static com.jalvelor.ShopPageJobsTest.listShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.app.Activity;
import android.view.View;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.MarketsActivity;
import com.jalvelor.activity.R;

/** The market (菜市场): J30 browse with its three zones, J31 open a product, J33 open a zone category, J34 "more" lists. */
public class MarketJobsTest extends AppTest {

	private MarketsActivity open() throws Exception {
		MarketsActivity a = launch(MarketsActivity.class);
		// Reading slots before this slot is visible would race the load.
		waitFor("market", () -> a.findViewById(R.id.buy_item01).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test // J30
	public void showsSpecialsHotItemsAndThreeZones() throws Exception {
		MarketsActivity a = open();
		assertEquals("无公害小白菜 500g", text(a, R.id.buy_name01));
		assertEquals("¥3.50", text(a, R.id.buy_shop_price01));
		assertEquals("农家散养土鸡蛋 30枚", text(a, R.id.buy_name02)); // each item once: no later one overwrites the last slot
		assertEquals("赣南脐橙", text(a, R.id.hot_name01));
		assertEquals("鲜活基围虾 500g", text(a, R.id.hot_name02));
		assertEquals("有机西兰花 500g", text(a, R.id.not_p_name01));
		assertEquals("高山娃娃菜 3颗装", text(a, R.id.not_p_name04));
		assertEquals("无公害蔬菜", text(a, R.id.int_p_sort01_txt));
		click(a, R.id.fresh_area);
		assertEquals("农家散养土鸡蛋 30枚", text(a, R.id.fresh_name01));
		// The fresh zone has fewer than four products, so the fourth slot is hidden rather than
		// shown empty.
		assertEquals(View.GONE, a.findViewById(R.id.fresh_item04).getVisibility());
		click(a, R.id.aquatic_area);
		assertEquals("舟山带鱼 1kg", text(a, R.id.aquatic_name01));
		assertEquals("阳澄湖大闸蟹 4只装", text(a, R.id.aquatic_end_name));
		assertEquals("水产海鲜", text(a, R.id.aquatic_sort04_txt));
	}

	@Test // J31
	public void tappingAZoneProductOpensItsDetail() throws Exception {
		MarketsActivity a = open();
		click(a, R.id.fresh_area);
		// The second fresh slot must open the detail of that slot's product, which depends on the
		// seeded order of the zone.
		click(a, R.id.fresh_item02);
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("黑猪五花肉 500g", text(detail, R.id.goods_name));
	}

	@Test // J33
	public void tappingAZoneCategoryListsItsProducts() throws Exception {
		MarketsActivity a = open();
		click(a, R.id.aquatic_area);
		click(a, R.id.aquatic_sort04);
		// The fourth aquatic category lists all three aquatic products in server order.
		assertEquals(Arrays.asList("舟山带鱼 1kg", "鲜活基围虾 500g", "阳澄湖大闸蟹 4只装"), listShown(a));
	}

	@Test // J34
	public void moreButtonsShowTodaysSpecialsAndHotItems() throws Exception {
		MarketsActivity a = open();
		click(a, R.id.to_day_more);
		assertEquals(Arrays.asList("无公害小白菜 500g", "农家散养土鸡蛋 30枚", "有机西兰花 500g", "赣南脐橙"), listShown(a));
		click(a, R.id.hot_more);
		// The hot list holds five items, although the main screen has only two hot slots.
		assertEquals(5, listShown(a).size());
	}

	@Test // J30: a failed or empty first load closes the progress dialog and says so
	public void failedOrEmptyLoadClosesTheDialog() throws Exception {
		// Offline, the first load fails with the network error text; with empty replies, a second
		// launch reports the empty-data message instead.
		offline();
		launch(MarketsActivity.class);
		loadFailedShown("Connection refused");
		emptyReplies();
		launch(MarketsActivity.class);
		loadFailedShown("返回数据为空");
	}
}
