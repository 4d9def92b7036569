/*
 * Opens the category tab of the main screen and reads subcategory names from its grid through
 * rows. Tests switch top tabs by clicking them and wait for the grid to settle on the expected
 * names. Paging is started by selecting the last loaded cell. A subcategory tap is checked by the
 * intent it starts and by the product list ShopPageJobsTest reads from the main screen.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ab.view.AbPullToRefreshGridView;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.R;

/** The category tab: J12 browse subcategories by top tab (and paging), J13 open a subcategory's product list. */
public class CategoryJobsTest extends AppTest {

	private static GridView openCategories(MainActivity main) throws Exception {
		click(main, R.id.fragment1_btn);
		GridView grid = ((AbPullToRefreshGridView) main.findViewById(R.id.right_list)).getGridView();
		// Ten names or more means the first page of the default tab has arrived.
		waitFor("subcategories", () -> rows(grid, R.id.shop_sort_name).size() >= 10);
		return grid;
	}

	@Test // J12
	public void eachTopTabListsItsSubcategoriesAndTheLastRowLoadsTheNextPage() throws Exception {
		MainActivity main = MainTabsJobsTest.openMain();
		GridView grid = openCategories(main);
		assertEquals(Arrays.asList("无公害蔬菜", "生鲜肉禽蛋", "时令水果", "水产海鲜", "名优茶叶", "山珍干货", "地方糕点", "粮油米面",
				"休闲零食", "日用百货"), rows(grid, R.id.shop_sort_name).subList(0, 10));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment1_ab_content).getVisibility());
		// Selecting cell 9, the last of the first ten, loads the next page and brings the count to
		// 13.
		grid.setSelection(9);
		waitFor("page 2", () -> rows(grid, R.id.shop_sort_name).size() == 13);
		assertEquals(Arrays.asList("婴童营养", "中老年营养", "运动营养"), rows(grid, R.id.shop_sort_name).subList(10, 13));

		click(main, R.id.sort_specialty);
		waitFor("specialty", () -> rows(grid, R.id.shop_sort_name).equals(Arrays.asList("名优茶叶", "山珍干货", "地方糕点")));
		// The specialty tab hides fragment1_ab_content, which the default tab shows.
		assertEquals(View.GONE, main.findViewById(R.id.fragment1_ab_content).getVisibility());
		click(main, R.id.sort_integration);
		// A tab with no subcategories shows a single 暂无数据 cell.
		waitFor("points", () -> rows(grid, R.id.shop_sort_name).equals(Arrays.asList("暂无数据")));
		idleFor(100);
		queueIdle(); // the load-more that showing the last cell starts adds no second placeholder
		assertEquals(Arrays.asList("暂无数据"), rows(grid, R.id.shop_sort_name));
	}

	@Test // J13
	public void tappingASubcategoryListsItsProducts() throws Exception {
		MainActivity main = MainTabsJobsTest.openMain();
		GridView grid = openCategories(main);
		click(main, R.id.sort_markets);
		waitFor("market", () -> rows(grid, R.id.shop_sort_name).size() == 4);
		idleFor(100);
		// The market tab's fourth cell must start a product list with action Search_sort_id and
		// brand_id 128.
		grid.getChildAt(3).performClick();
		Intent list = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
		assertEquals("Search_sort_id", list.getStringExtra("action"));
		assertEquals("128", list.getStringExtra("brand_id"));
		assertEquals(Arrays.asList("舟山带鱼 1kg", "鲜活基围虾 500g", "阳澄湖大闸蟹 4只装"), ShopPageJobsTest.listShown(main));
	}
}
