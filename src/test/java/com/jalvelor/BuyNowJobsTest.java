/*
 * Checks each buy button. While logged out, a tap sends the shopper to login. Once logged in, a
 * tap adds a single cart line on the server and opens checkout with that line's id. buysAfterLogin
 * carries this two-tap sequence for every page, so each test only opens its page, waits for its
 * content, and names the product id and quantity expected. detail builds the intent a product list
 * would send to the detail screen, taking the product's values from the server's catalogue.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvelor.activity.ConfirmOrderActivity;
import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.JalveLorActivity;
import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.MarketsActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SpecialtyActivity;

import shopserver.Store;

/** Buy now (quantity 1) from J8 home, J27 shop, J32 market, J37 specialties; from the detail J54 add to cart, J55 buy now. */
public class BuyNowJobsTest extends AppTest {

	/** The intent `from` started last, once there is one. */
	private static Intent next(Activity from) throws Exception {
		// peekNextStartedActivity does not remove the intent, so the wait leaves it in place for
		// started to read.
		waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return started(from);
	}

	/** Taps buy: first the login is asked for; logged in, one cart line (product, count) goes to checkout. */
	private void buysAfterLogin(Activity a, View buy, String product, String count) throws Exception {
		// First tap while logged out: the login screen must open and no cart line may be created
		// yet.
		buy.performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(server.store.cartLines.isEmpty());
		logIn("13800000000");
		// The same view is tapped again after logIn. The cart must now hold exactly one line, not
		// one per tap.
		buy.performClick();
		Intent checkout = next(a);
		assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(1, server.store.cartLines.size());
		JSONObject line = server.store.cartLines.get(0);
		assertEquals(product + " " + count, line.getString("product_id") + " " + line.getString("number"));
		// Checkout must receive a list holding only the new line's id, compared as a List with the
		// serializable extra.
		assertEquals(Arrays.asList(line.getString("id")), checkout.getSerializableExtra("cartid_list"));
	}

	@Test // J8
	public void buyNowOnTheHomePage() throws Exception {
		MainActivity main = launch(MainActivity.class);
		ListView home = main.findViewById(R.id.frament0_list);
		waitFor("home sections", () -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
		// The first row after the headers is the flash-sale section. Building it with getView lets
		// its buy button be clicked without scrolling the list.
		View flashSale = home.getAdapter().getView(home.getHeaderViewsCount(), null, home); // 限时抢购: 21 每日坚果, 19
		buysAfterLogin(main, flashSale.findViewById(R.id.product_buy01), "21", "1");
		assertEquals("已加入购物车", toast());
	}

	@Test // J27
	public void buyNowOnTheShopPage() throws Exception {
		JalveLorActivity a = launch(JalveLorActivity.class);
		waitFor("shop page", () -> a.findViewById(R.id.xc_shop_sort_content).getVisibility() == View.VISIBLE);
		// Waiting for xc_shop_sort_content to become visible means the shop page's products have
		// been shown before the button is tapped.
		buysAfterLogin(a, a.findViewById(R.id.xc_js_shop_buy02), "19", "1"); // limited time: 21, 19
	}

	@Test // J32
	public void buyNowInAMarketZone() throws Exception {
		MarketsActivity a = launch(MarketsActivity.class);
		waitFor("market", () -> a.findViewById(R.id.buy_item01).getVisibility() == View.VISIBLE);
		buysAfterLogin(a, a.findViewById(R.id.not_p_shop_buy01), "1", "1"); // 无公害 zone: 1 有机西兰花
	}

	@Test // J37
	public void buyNowOnTheSpecialtiesPage() throws Exception {
		SpecialtyActivity a = launch(SpecialtyActivity.class);
		waitFor("specialties", () -> a.findViewById(R.id.special_item01).getVisibility() == View.VISIBLE);
		buysAfterLogin(a, a.findViewById(R.id.special_shop_buy01), "18", "1"); // specials: 18 鲜花饼
	}

	/** The detail of product id, opened with the map a product list puts in "data_list". */
	private GoodsDetailActivity detail(String id) throws Exception {
		// The product is read from the server's own data, so the map carries the same values the
		// detail would get from a list. The stored image value is appended to a host prefix.
		JSONObject p = Store.find(Store.list(server.store.data.optJSONArray("products")), "id", id);
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (String k : new String[] { "id", "title", "description", "price" }) m.put(k, p.optString(k));
		m.put("image", "http://www.shop.example" + p.optString("image"));
		m.put("total", p.optInt("total"));
		m.put("buycount", p.optInt("buycount"));
		// The map is wrapped in an ArrayList so that the extra is Serializable.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(Arrays.asList(m));
		return launch(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("data_list", list));
	}

	@Test // J54: the chosen specification and quantity go into the cart
	public void addToCartFromTheDetailKeepsSpecAndQuantity() throws Exception {
		GoodsDetailActivity a = detail("22");
		// Spec options arrive from the server. Picking 麻辣 and 250g must show the combined price
		// ¥41.90 before anything is added.
		waitFor("spec options", () -> withText(a.findViewById(R.id.specification_sort_content), "250g") != null);
		withText(a.findViewById(R.id.specification_sort_content), "麻辣").performClick();
		withText(a.findViewById(R.id.specification_sort_content), "250g").performClick();
		waitFor("combination price", () -> text(a, R.id.product_price).equals("¥41.90"));
		// One tap on guige_add_goods raises the quantity from 1 to 2, the number the stored line
		// must hold.
		click(a, R.id.guige_add_goods);
		click(a, R.id.sp_add_cart_btn);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		logIn("13800000000");
		click(a, R.id.sp_add_cart_btn);
		waitFor("added", () -> "成功".equals(toast()));
		JSONObject line = server.store.cartLines.get(0);
		// Adding to the cart, unlike buying now, must not open another screen, hence the null
		// check below.
		assertEquals("22 ,2212,2222, 2", line.getString("product_id") + " " + line.getString("psp") + " " + line.getString("number"));
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
	}

	@Test // J55
	public void buyNowFromTheDetailGoesToCheckoutWithTheQuantity() throws Exception {
		GoodsDetailActivity a = detail("1");
		// Two taps take the quantity from 1 to 3. With no specification chosen, the stored line
		// must then hold number 3 and an empty psp.
		click(a, R.id.add_goods);
		click(a, R.id.add_goods);
		buysAfterLogin(a, a.findViewById(R.id.lj_buy_btn), "1", "3");
		assertEquals("", server.store.cartLines.get(0).getString("psp"));
	}
}
