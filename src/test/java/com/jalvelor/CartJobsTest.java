/*
 * Exercises the cart screen against two cart lines that seed adds before each test for the
 * logged-in demo member: product 1 with quantity 2 and product 11 with quantity 19. open waits
 * until both rows are laid out, and row reaches a view inside a row by position. Tests therefore
 * act on the rendered list and then compare the total label and the server's cart lines. The
 * totals follow from 2 x 6.80 = 13.60 and 19 x 168.00 = 3192.00, together 3205.6.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalvelor.activity.ConfirmOrderActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.ShopCartActivity;

import shopserver.ShopServer;
import shopserver.Store;

/** The cart: J57 view it, J58 select and see the total, J59 change a quantity, J60 delete an item, J61 order the selected. */
public class CartJobsTest extends AppTest {

	@Before
	public void seed() throws Exception {
		logIn("13800000000");
		line("501", "1", 2); // 有机西兰花 500g 6.80
		line("502", "11", 19); // 阳澄湖大闸蟹 168.00, 20 in stock
	}

	private void line(String id, String product, int number) throws Exception {
		// Each line is owned by uid 1, the logged-in member, with an empty psp and express_id, as
		// a plain add to the cart leaves them.
		server.store.cartLines.add(ShopServer.obj("id", id, "uid", "1", "product_id", product, "psp", "", "number", number, "express_id", ""));
	}

	private ShopCartActivity open() throws Exception {
		ShopCartActivity a = launch(ShopCartActivity.class);
		waitFor("cart rows", () -> rows(a).getChildCount() == 2);
		return a;
	}

	private static ListView rows(ShopCartActivity a) {
		return a.findViewById(R.id.goods_content);
	}

	private static View row(ShopCartActivity a, int i, int id) {
		return rows(a).getChildAt(i).findViewById(id);
	}

	@Test // J57
	public void cartListsMyLinesAllSelectedWithTheirTotal() throws Exception {
		ShopCartActivity a = open();
		assertEquals("有机西兰花 500g 单价：¥6.80 2", text(rows(a).getChildAt(0), R.id.goods_name) + " "
				+ text(rows(a).getChildAt(0), R.id.goods_price) + " " + text(rows(a).getChildAt(0), R.id.buy_count));
		// Every line starts selected, and so does select all, which is why the first total counts
		// both lines.
		assertTrue(((CheckBox) row(a, 1, R.id.sel_item)).isChecked() && ((CheckBox) a.findViewById(R.id.sel_all)).isChecked());
		assertEquals("合计：¥3205.6", text(a, R.id.hj_show)); // 2 x 6.80 + 19 x 168.00
	}

	@Test // J58: the total follows the selection; "select all" after a deselection counts each item once
	public void selectionSetsTheTotal() throws Exception {
		ShopCartActivity a = open();
		// Deselecting row 1 leaves only 2 x 6.80 = 13.6. Select all restores 3205.6, counting each
		// line once rather than adding the still-selected one twice, and a second select all
		// clears the total to 0.0.
		row(a, 1, R.id.sel_item).performClick();
		assertEquals("合计：¥13.6", text(a, R.id.hj_show));
		click(a, R.id.sel_all);
		// Lets the select-all update settle before the total is read.
		idleFor(100);
		assertEquals("合计：¥3205.6", text(a, R.id.hj_show));
		click(a, R.id.sel_all);
		assertEquals("合计：¥0.0", text(a, R.id.hj_show));
	}

	@Test // J59: + and - stay between 1 and the stock; the server keeps the number, and refuses past its stock
	public void quantityStaysWithinStockAndIsSaved() throws Exception {
		ShopCartActivity a = open();
		// Row 1 starts at 19 with 20 in stock. The first + reaches 20 and the second is held
		// there, so the total is 13.60 + 20 x 168.00 = 3373.6.
		row(a, 1, R.id.add_goods).performClick();
		row(a, 1, R.id.add_goods).performClick();
		assertEquals("20", text(rows(a).getChildAt(1), R.id.buy_count));
		assertEquals("合计：¥3373.6", text(a, R.id.hj_show));
		waitFor("saved", () -> Store.find(server.store.cartLines, "id", "502").optString("number").equals("20"));
		// Row 0 starts at 2. The first - reaches 1 and the second is held at 1, giving 6.80 +
		// 3360.00 = 3366.8.
		row(a, 0, R.id.del_goods).performClick();
		row(a, 0, R.id.del_goods).performClick();
		assertEquals("1", text(rows(a).getChildAt(0), R.id.buy_count));
		assertEquals("合计：¥3366.8", text(a, R.id.hj_show));
		waitFor("saved", () -> Store.find(server.store.cartLines, "id", "501").optString("number").equals("1"));

		// Lowering product 1's stock to 1 on the server makes the next + a request past stock. It
		// is refused with 库存不足 and the stored number stays 1.
		Store.find(Store.list(server.store.data.optJSONArray("products")), "id", "1").put("total", "1"); // sold out meanwhile
		row(a, 0, R.id.add_goods).performClick();
		waitFor("refused", () -> "库存不足".equals(toast()));
		assertEquals("1", Store.find(server.store.cartLines, "id", "501").optString("number"));
	}

	@Test // J60
	public void deleteAsksThenRemovesTheItemFromCartAndTotal() throws Exception {
		ShopCartActivity a = open();
		// Deleting row 0 asks first, then leaves only the crab line, so the total becomes 19 x
		// 168.00 = 3192.0.
		row(a, 0, R.id.del_item).performClick();
		assertEquals("删除有机西兰花 500g?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.hint_txt));
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		waitFor("removed", () -> rows(a).getChildCount() == 1);
		assertEquals("删除成功", toast());
		assertNull(Store.find(server.store.cartLines, "id", "501"));
		assertEquals("阳澄湖大闸蟹 4只装", text(rows(a).getChildAt(0), R.id.goods_name));
		assertEquals("合计：¥3192.0", text(a, R.id.hj_show));
	}

	@Test // J61: checkout gets the selected ids, each once; nothing selected orders nothing
	public void orderingHandsTheSelectedLinesToCheckout() throws Exception {
		ShopCartActivity a = open();
		// With row 0 deselected only 502 is sent. After select all, both ids are sent once each.
		// After deselecting all, ordering starts no screen at all.
		row(a, 0, R.id.sel_item).performClick();
		click(a, R.id.order_ok);
		Intent checkout = started(a);
		assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(Arrays.asList("502"), checkout.getSerializableExtra("cartid_list"));
		click(a, R.id.sel_all);
		idleFor(100);
		click(a, R.id.order_ok);
		assertEquals(Arrays.asList("502", "501"), started(a).getSerializableExtra("cartid_list"));
		click(a, R.id.sel_all);
		click(a, R.id.order_ok);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test // J58: "select all" on a cart that could not load does nothing
	public void selectAllOnACartThatDidNotLoad() throws Exception {
		// With the server unreachable the cart shows only a failure toast. Select all on the empty
		// list must then add no rows.
		offline();
		ShopCartActivity a = launch(ShopCartActivity.class);
		waitFor("failure shown", () -> toast() != null);
		click(a, R.id.sel_all);
		assertEquals(0, rows(a).getChildCount());
	}
}
