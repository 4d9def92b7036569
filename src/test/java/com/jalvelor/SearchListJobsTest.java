/*
 * Tests the product list opened for one category: paging, the three sort buttons, keyword search,
 * tapping a row, and a failed reload. Each test starts from open(), which waits for the first page
 * of ten rows. Every later step polls the adapter count or the first title with waitFor, because
 * each change reloads rows from the server asynchronously.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SearchListActivity;

/** The product list: J47 browse and page to the end, J48 sort, J49 narrow by a keyword, J50 open a product. */
public class SearchListJobsTest extends AppTest {

	/** The list as a category tile opens it (category 124 holds 11 products: two pages of 10). */
	private SearchListActivity open() throws Exception {
		// An empty keyword and an empty pid leave the category as the only filter.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("action", "Search_sort_id")
				.putExtra("brand_id", "124").putExtra("keyword", "").putExtra("pid", "");
		SearchListActivity a = launch(SearchListActivity.class, i);
		// The category has 11 products and a page holds 10, so the first load must stop at exactly
		// 10.
		waitFor("first page", () -> list(a).getAdapter().getCount() == 10);
		return a;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.ab_data_list);
	}

	/**
	 * Polls instead of checking once, since a sort click swaps the rows in later and an early read
	 * would still see the old order.
	 */
	private static void waitForFirst(Activity a, String title) throws Exception {
		waitFor("first row " + title, () -> title.equals(rows(list(a), R.id.title).get(0)));
	}

	@Test // J47
	public void showsTheProductsAndPagesToTheEnd() throws Exception {
		SearchListActivity a = open();
		ListView list = list(a);
		// Builds row 0 straight from the adapter, so its fields can be read without waiting for a
		// layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("有机西兰花 500g", "¥6.80", "¥9.90", "库存：120", "销量：356", "佳味生鲜馆"),
				Arrays.asList(text(row, R.id.title), text(row, R.id.goods_price), text(row, R.id.goods_cost), text(row, R.id.ku_cun),
						text(row, R.id.sales_txt), text(row, R.id.shop_name)));
		// Selecting row 9, the last row of page one, triggers the next page; it adds only the one
		// remaining product, giving 11 rows.
		list.setSelection(9);
		waitFor("second page", () -> list.getAdapter().getCount() == 11);
		// Scrolling to the true end and then letting loads finish checks that reaching the end
		// asks for nothing more: the count stays 11.
		list.setSelection(10);
		waitFor("last row on screen", () -> list.getLastVisiblePosition() == 10);
		listLoadsDone();
		assertEquals("阳澄湖大闸蟹 4只装", rows(list, R.id.title).get(10));
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test // J48
	public void sortsBySalesPriceAndOverall() throws Exception {
		SearchListActivity a = open();
		click(a, R.id.sales_btn);
		waitForFirst(a, "赣南脐橙");
		assertEquals("无公害小白菜 500g", rows(list(a), R.id.title).get(1));
		click(a, R.id.price_btn);
		waitForFirst(a, "无公害小白菜 500g");
		assertEquals("有机胡萝卜 1kg", rows(list(a), R.id.title).get(1));
		// The overall sort brings back the order the list opened with.
		click(a, R.id.complex_btn);
		waitForFirst(a, "有机西兰花 500g");
	}

	@Test // J49
	public void keywordNarrowsTheCategoryAndAnEmptyOneRestoresIt() throws Exception {
		SearchListActivity a = open();
		// Even with a trailing space, the keyword cuts the ten rows down to the two titles that
		// start with it.
		type(a, R.id.search_key, "有机 ");
		click(a, R.id.search_btn);
		waitFor("2 rows", () -> list(a).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("有机西兰花 500g", "有机胡萝卜 1kg"), rows(list(a), R.id.title));
		// An empty keyword reloads the whole category, which shows a full first page again.
		type(a, R.id.search_key, "");
		click(a, R.id.search_btn);
		waitFor("10 rows", () -> list(a).getAdapter().getCount() == 10);
	}

	@Test // J50
	public void tappingARowOpensItsDetail() throws Exception {
		SearchListActivity a = open();
		ListView list = list(a);
		// The tap goes to the search_item view of a row view built fresh for position 7.
		list.getAdapter().getView(7, null, list).findViewById(R.id.search_item).performClick();
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals(Arrays.asList("赣南脐橙", "¥39.90", "库存90件", "月销量610件"), Arrays.asList(text(detail, R.id.goods_name),
				text(detail, R.id.goods_price), text(detail, R.id.ku_cun), text(detail, R.id.goods_sales)));
	}

	@Test // J48: a reload that fails keeps the rows shown and says so
	public void failedReloadKeepsTheRows() throws Exception {
		SearchListActivity a = open();
		// With the network off, the sort's reload fails; the failure toast is shown and the ten
		// rows already on screen stay as they were.
		offline();
		click(a, R.id.sales_btn);
		waitFor("failure message", () -> toast() != null && toast().contains("Connection refused"));
		listLoadsDone();
		assertEquals("有机西兰花 500g", rows(list(a), R.id.title).get(0));
		assertEquals(10, list(a).getAdapter().getCount());
	}
}
