/*
 * Opens the product detail screen with the same one-product map a product list passes. It checks
 * the gallery, description, quantity limits, specification choice, and the cart and login routing
 * against the test shop server's product data. open() returns only once the gallery adapter has
 * pages. The specification groups arrive separately, so tests wait for an option view before
 * touching it. Options are found by their visible text inside the specification container.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.ShopCartActivity;

import shopserver.Store;

/** The product detail: J51 view it, J52 choose the quantity, J53 choose a specification, J56 open the cart. */
public class GoodsDetailJobsTest extends AppTest {

	/** The detail with the list map a product list puts in "data_list"; open waits for the gallery. */
	private Intent intent(String id) {
		// Reads the product from the store's seeded list, so the extra matches what the server
		// returns for the same id.
		JSONObject p = Store.find(Store.list(server.store.data.optJSONArray("products")), "id", id);
		HashMap<String, Object> m = new HashMap<String, Object>();
		// The text fields are copied as strings; stock and sales go in below as ints.
		for (String k : new String[] { "id", "title", "description", "price", "cost", "shop_name" }) m.put(k, p.optString(k));
		// The store keeps a relative image path, so the host is put in front to make a full URL.
		m.put("image", "http://www.shop.example" + p.optString("image"));
		m.put("total", p.optInt("total"));
		m.put("buycount", p.optInt("buycount"));
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(m);
		// The activity receives a list holding the one map, under data_list.
		return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("data_list", list);
	}

	private GoodsDetailActivity open(String id) throws Exception {
		GoodsDetailActivity a = launch(GoodsDetailActivity.class, intent(id));
		// The carousel container's first child is the ViewPager; a non-empty adapter shows the
		// gallery has loaded.
		ViewPager gallery = (ViewPager) ((ViewGroup) a.findViewById(R.id.detail_carousel)).getChildAt(0);
		waitFor("gallery", () -> gallery.getAdapter().getCount() > 0);
		return a;
	}

	private static View option(GoodsDetailActivity a, String name) {
		// Gives null while the groups are not yet built, which is what the waits below poll on.
		return withText(a.findViewById(R.id.specification_sort_content), name);
	}

	@Test // J51
	public void showsTheProductGalleryDescriptionAndSpecGroups() throws Exception {
		GoodsDetailActivity a = open("22");
		assertEquals(Arrays.asList("手撕牛肉干", "¥39.90", "库存150件", "月销量366件"), Arrays.asList(text(a, R.id.goods_name),
				text(a, R.id.goods_price), text(a, R.id.ku_cun), text(a, R.id.goods_sales)));
		assertEquals(2, ((ViewPager) ((ViewGroup) a.findViewById(R.id.detail_carousel)).getChildAt(0)).getAdapter().getCount());
		WebView web = a.findViewById(R.id.detail_web);
		// The description HTML is loaded with a base URL, and its relative image path is expected
		// to have become a full URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"http://www.shop.example/upload/desc/p22_1.jpg\""));
		ViewGroup groups = a.findViewById(R.id.specification_sort_content);
		// Two specification groups, flavour then size, and the specification row becomes visible.
		waitFor("spec groups", () -> groups.getChildCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_specification).getVisibility());
		assertEquals("口味", text(groups.getChildAt(0), R.id.guige_title));
		assertEquals("规格", text(groups.getChildAt(1), R.id.guige_title));
	}

	@Test // J52
	public void quantityStaysBetweenOneAndTheStock() throws Exception {
		GoodsDetailActivity a = open("11"); // 20 in stock
		// 25 presses stop at the stock of 20, and 30 presses down stop at 1.
		for (int i = 0; i < 25; i++) click(a, R.id.add_goods);
		assertEquals("20", text(a, R.id.buy_count));
		for (int i = 0; i < 30; i++) click(a, R.id.del_goods);
		assertEquals("1", text(a, R.id.buy_count));
		// The spec panel's plus button changes the same count, so both counters read 2.
		click(a, R.id.guige_add_goods);
		assertEquals("2", text(a, R.id.buy_count));
		assertEquals("2", text(a, R.id.guige_buy_count));
	}

	@Test // J53
	public void optionsThatCannotCombineAreGreyedAndAFullChoiceSetsPriceAndStock() throws Exception {
		GoodsDetailActivity a = open("22");
		waitFor("spec groups", () -> option(a, "250g") != null);
		click(a, R.id.choose_specification_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.specification_root).getVisibility());
		option(a, "五香").performClick(); // 五香 is not sold in 100g
		// Choosing a flavour greys every size that no combination offers with it.
		waitFor("100g greyed", () -> !option(a, "100g").isEnabled());
		assertTrue(option(a, "250g").isEnabled() && option(a, "原味").isEnabled());
		option(a, "麻辣").performClick();
		waitFor("100g selectable again", () -> option(a, "100g").isEnabled());
		option(a, "250g").performClick();
		assertEquals("已选：麻辣,250g", text(a, R.id.yi_choose_guige));
		assertEquals("麻辣,250g", text(a, R.id.sel_guige_txt));
		// The full choice 麻辣 plus 250g selects a combination priced 41.90 with 35 in stock, which
		// replaces the product's own price and stock.
		waitFor("combination price", () -> text(a, R.id.product_price).equals("¥41.90"));
		assertEquals(Arrays.asList("¥41.90", "库存35件", "库存35件"),
				Arrays.asList(text(a, R.id.goods_price), text(a, R.id.product_total), text(a, R.id.ku_cun)));
		// 40 presses stop at the combination's stock of 35, not at the product's stock.
		for (int i = 0; i < 40; i++) click(a, R.id.guige_add_goods);
		assertEquals("35", text(a, R.id.guige_buy_count));
		option(a, "250g").performClick(); // taking a choice back
		// Deselecting brings back the prompt title and empties the chosen text.
		assertEquals("请选择规格", text(a, R.id.yi_choose_title));
		assertEquals("", text(a, R.id.sel_guige_txt));
	}

	@Test // J53: a combination listed with no stock left is greyed too
	public void soldOutCombinationIsGreyed() throws Exception {
		GoodsDetailActivity a = open("28");
		waitFor("spec groups", () -> option(a, "5磅") != null);
		option(a, "巧克力").performClick();
		// 巧克力 with 5磅 is listed with zero stock, so it is greyed like a combination that does not
		// exist.
		waitFor("5磅 greyed", () -> !option(a, "5磅").isEnabled());
		assertTrue(option(a, "2磅").isEnabled());
	}

	@Test // J51: a failed first load closes the progress dialog and says so
	public void failedLoadClosesTheDialog() throws Exception {
		// With the server unreachable, the first load fails; the progress dialog must close and
		// the error must be shown.
		offline();
		launch(GoodsDetailActivity.class, intent("22"));
		loadFailedShown("Connection refused");
	}

	@Test // J53/J54: a choice taken back is not sent with the cart line
	public void choiceTakenBackIsNotAddedToTheCart() throws Exception {
		GoodsDetailActivity a = open("22");
		waitFor("spec groups", () -> option(a, "250g") != null);
		click(a, R.id.choose_specification_btn);
		option(a, "麻辣").performClick();
		option(a, "250g").performClick();
		waitFor("combination price", () -> text(a, R.id.product_price).equals("¥41.90"));
		// Deselects after the combination price has arrived, so the cart line must not carry the
		// earlier combination.
		option(a, "250g").performClick();
		logIn("13800000000");
		click(a, R.id.sp_add_cart_btn);
		waitFor("added", () -> "成功".equals(toast()));
		assertEquals("", server.store.cartLines.get(0).getString("psp")); // as with no choice made
	}

	@Test // J56
	public void cartAsksForLoginFirst() throws Exception {
		GoodsDetailActivity a = open("1");
		// While logged out, the cart button leads to login instead of the cart.
		click(a, R.id.shop_cart);
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		logIn("13800000000");
		click(a, R.id.shop_cart);
		assertEquals(ShopCartActivity.class.getName(), started(a).getComponent().getClassName());
		// The detail screen stays open underneath the cart.
		assertFalse(a.isFinishing());
	}
}
