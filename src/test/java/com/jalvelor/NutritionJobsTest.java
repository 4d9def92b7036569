/*
 * Tests the nutrition package screen and the product list it opens. open() launches the package
 * screen and waits until featured cards have been added to jxcs_content. category() builds the
 * intent a category tile sends, with action Search_sort_id, sort id, image and name, so the list
 * screen can be tested without the package screen. shown() waits until the list shows exactly the
 * given number of rows and returns their product names. Failure tests cover a failed or empty
 * first load of the package screen and a failed pull on the list.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.NutritionPackageActivity;
import com.jalvelor.activity.NutritionSearchActivity;
import com.jalvelor.activity.R;

/** Nutrition packages (营养包): J40 to J43; their product list: J44 browse, J45 search in it, J46 open a product. */
public class NutritionJobsTest extends AppTest {

	private NutritionPackageActivity open() throws Exception {
		NutritionPackageActivity a = launch(NutritionPackageActivity.class);
		ViewGroup cards = a.findViewById(R.id.jxcs_content);
		waitFor("featured cards", () -> cards.getChildCount() > 0);
		return a;
	}

	/** The list screen as a category tile opens it. */
	private NutritionSearchActivity category(String id, String name) {
		// These extras match those checked in tappingACategoryOpensItsList, so the list screen
		// gets here what a real tile sends.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NutritionSearchActivity.class).putExtra("action", "Search_sort_id")
				.putExtra("sort_id", id).putExtra("sort_img", "http://www.shop.example/upload/product/c" + id + ".png").putExtra("sort_name", name);
		return launch(NutritionSearchActivity.class, i);
	}

	private static List<String> shown(Activity a, int count) throws Exception {
		ListView list = a.findViewById(R.id.content_list);
		// Counts the rendered rows' name views, not adapter items, so the rows must be laid out.
		waitFor(count + " rows", () -> rows(list, R.id.food_name).size() == count);
		return rows(list, R.id.food_name);
	}

	@Test // J40
	public void showsFeaturedProductsAndCategories() throws Exception {
		NutritionPackageActivity a = open();
		ViewGroup cards = a.findViewById(R.id.jxcs_content);
		List<String> titles = new ArrayList<String>();
		// The featured cards are child views added to a plain group, not an adapter, so they are
		// read child by child.
		for (int i = 0; i < cards.getChildCount(); i++) titles.add(text(cards.getChildAt(i), R.id.food_name));
		assertEquals(Arrays.asList("婴儿有机米粉 250g", "高钙中老年奶粉 800g", "即食燕窝 6瓶", "乳清蛋白粉"), titles);
		assertEquals(Arrays.asList("婴童营养", "中老年营养", "运动营养"),
				Arrays.asList(text(a, R.id.body_name01), text(a, R.id.body_name02), text(a, R.id.body_name03)));
		// There are three categories, so the fourth tile is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.body_item04).getVisibility());
	}

	@Test // J41
	public void tappingAFeaturedCardOpensItsDetail() throws Exception {
		NutritionPackageActivity a = open();
		((ViewGroup) a.findViewById(R.id.jxcs_content)).getChildAt(2).findViewById(R.id.food_item_btn).performClick();
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("即食燕窝 6瓶", text(detail, R.id.goods_name));
	}

	@Test // J42
	public void tappingACategoryOpensItsList() throws Exception {
		NutritionPackageActivity a = open();
		click(a, R.id.body_item02);
		Intent i = started(a);
		assertEquals(NutritionSearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Search_sort_id", i.getStringExtra("action"));
		// The second tile carries sort id "140", and its image address is built from that id.
		assertEquals("140", i.getStringExtra("sort_id"));
		assertEquals("中老年营养", i.getStringExtra("sort_name"));
		assertEquals("http://www.shop.example/upload/product/c140.png", i.getStringExtra("sort_img"));
	}

	@Test // J43
	public void moreShowsAllFeaturedProductsUnderTheFirstOnesPicture() throws Exception {
		NutritionPackageActivity a = open();
		click(a, R.id.more_btn);
		Activity list = follow(a);
		assertEquals("精选菜式", text(list, R.id.sort_name));
		// The "more" list shows all four featured products.
		assertEquals(4, shown(list, 4).size());
		ImageView header = list.findViewById(R.id.sort_img);
		// The header image must be loaded, not only the rows.
		waitFor("header picture", () -> header.getDrawable() != null);
	}

	@Test // J44
	public void categoryListShowsItsProductsAndStopsAtTheEnd() throws Exception {
		NutritionSearchActivity a = category("140", "中老年营养");
		assertEquals("中老年营养", text(a, R.id.sort_name));
		assertEquals(Arrays.asList("高钙中老年奶粉 800g", "即食燕窝 6瓶"), shown(a, 2));
		ListView list = a.findViewById(R.id.content_list);
		// Two rows laid out means the list reached its end, where it asks for the next page; after
		// that request finishes the count must still be two, with no repeated or extra rows.
		waitFor("both rows on screen, asking for page 2", () -> list.getChildCount() == 2);
		listLoadsDone();
		assertEquals(2, rows(list, R.id.food_name).size());
	}

	@Test // J45
	public void searchNarrowsTheListAndAnEmptyKeywordRestoresIt() throws Exception {
		NutritionSearchActivity a = category("138", "营养包");
		shown(a, 4);
		// The keyword has surrounding spaces; only one product matches it.
		type(a, R.id.search_key, " 有机 ");
		click(a, R.id.search_btn);
		assertEquals(Arrays.asList("婴儿有机米粉 250g"), shown(a, 1));
		// An empty keyword must bring back all four rows of the category.
		type(a, R.id.search_key, "");
		click(a, R.id.search_btn);
		shown(a, 4);
	}

	@Test // J46
	public void tappingARowOpensItsDetail() throws Exception {
		NutritionSearchActivity a = category("141", "运动营养");
		shown(a, 1);
		ListView list = a.findViewById(R.id.content_list);
		// getView builds a fresh row for position 0, so its button can be clicked even if the row
		// is not laid out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.food_item_btn).performClick();
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("乳清蛋白粉", text(detail, R.id.goods_name));
		// The price shows with two decimals after the currency sign.
		assertEquals("¥259.00", text(detail, R.id.goods_price));
	}

	@Test // J40: a failed or empty first load closes the progress dialog and says so
	public void failedOrEmptyLoadClosesTheDialog() throws Exception {
		offline();
		launch(NutritionPackageActivity.class);
		loadFailedShown("Connection refused");
		emptyReplies();
		launch(NutritionPackageActivity.class);
		loadFailedShown("返回数据为空");
	}

	@Test // J44: a pull that fails keeps the rows shown and says so
	public void failedPullKeepsTheRows() throws Exception {
		NutritionSearchActivity a = category("138", "营养包");
		shown(a, 4);
		offline();
		ListView list = a.findViewById(R.id.content_list);
		// With the network off, a pull must fail with the error text while the four rows stay.
		pull(list);
		waitFor("failure message", () -> toast() != null && toast().contains("Connection refused"));
		assertEquals(4, rows(list, R.id.food_name).size());
	}
}
