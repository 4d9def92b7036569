/*
 * Tests the confirm-order screen against the shop server. seed logs in and stores two addresses
 * and two cart lines, and open starts the screen with cart ids as the cart would, keeping the
 * controller in checkout. open waits until the goods rows, address rows and voucher label have all
 * been filled, so later clicks find populated views. Payments with a password go through payWith
 * from OrdersJobsTest. ordersTab reads which My Orders tab the screen opened as it closed.
 * Assertions compare the totals shown with the orders, wallet funds and wallet records the server
 * stored.
 */
package com.jalvelor;

import static com.jalvelor.OrdersJobsTest.address;
import static com.jalvelor.OrdersJobsTest.funds;
import static com.jalvelor.OrdersJobsTest.payWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvelor.activity.AddAddressActivity;
import com.jalvelor.activity.ConfirmOrderActivity;
import com.jalvelor.activity.MyOrderActivity;
import com.jalvelor.activity.R;

import shopserver.ShopServer;
import shopserver.Store;

/** Confirm order and pay: J62 choose the address, J63 add one, J64 a courier per item, J65 pay. */
public class CheckoutJobsTest extends AppTest {

	@Before
	public void seed() throws Exception {
		logIn("13800000000");
		address(server, "7", "张三");
		address(server, "8", "李四");
		// Each product offers two couriers, and the first one listed is the one preselected on its
		// row.
		line("501", "1", 2); // 有机西兰花 6.80, couriers 同城配送 5.00 / 中通快递 8.00
		line("502", "7", 1); // 散养土鸡 88.00, couriers 同城配送 5.00 / 顺丰速运 12.00
	}

	private void line(String id, String product, int number) throws Exception {
		// Lines are owned by uid 1 with empty psp and express_id, so any courier recorded later
		// comes from the checkout screen.
		server.store.cartLines.add(ShopServer.obj("id", id, "uid", "1", "product_id", product, "psp", "", "number", number, "express_id", ""));
	}

	/**
	 * Kept so that the address test can pause and resume the screen after adding an address.
	 */
	private ActivityController<ConfirmOrderActivity> checkout;

	/** Opens checkout for these cart lines as the cart does, once goods, addresses and wallet have arrived. */
	private ConfirmOrderActivity open(String... cartIds) throws Exception {
		checkout = Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
				.putExtra("cartid_list", new ArrayList<String>(Arrays.asList(cartIds)))).setup();
		ConfirmOrderActivity a = checkout.get();
		// Three conditions together: one goods row per cart id, one address row per stored
		// address, and a ¥ amount on the voucher button, which shows only once the wallet has
		// loaded.
		waitFor("checkout", () -> goods(a).getChildCount() == cartIds.length && addresses(a).getChildCount() == server.store.addresses.size()
				&& text(a, R.id.coupons_pay).contains("¥"));
		return a;
	}

	private static ViewGroup goods(Activity a) {
		return a.findViewById(R.id.goods_list_content);
	}

	private static ViewGroup addresses(Activity a) {
		return a.findViewById(R.id.address_list_content);
	}

	/** The goods row of this product (rows come in the order the replies arrive). */
	private static View row(Activity a, String name) {
		// Rows are matched by text rather than index because their order follows reply order. The
		// method returns null when no row shows the name.
		for (int i = 0; i < goods(a).getChildCount(); i++) {
			if (withText(goods(a).getChildAt(i), name) != null) return goods(a).getChildAt(i);
		}
		return null;
	}

	private JSONObject onlyOrder() throws Exception {
		// Fails unless exactly one order was stored.
		assertEquals(1, server.store.orders.size());
		return server.store.orders.get(0);
	}

	/** The My Orders tab checkout went on to (after a payment result), checkout closing. */
	private static String ordersTab(Activity a) throws Exception {
		waitFor("my orders", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = started(a);
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		// Checkout must be finishing when it hands over to My Orders. The action extra names the
		// tab that opened.
		assertTrue(a.isFinishing());
		return next.getStringExtra("action");
	}

	@Test // J62
	public void theRecentAddressIsPreselectedAndAnotherCanBeChosen() throws Exception {
		// With recent address 8 saved, 李四 is preselected. Choosing 张三 from the list also sets
		// userDefAddressId to 7, and the list hides again after a pause.
		account().saveUserRecentAddress("8");
		ConfirmOrderActivity a = open("501");
		assertEquals("收货人：李四 电话：13900000008 收货地址：广东省广州市天河区天河路8号", text(a, R.id.receiving_name) + " "
				+ text(a, R.id.receiving_phone) + " " + text(a, R.id.receiving_address));
		click(a, R.id.address_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.address_list_root).getVisibility());
		assertEquals("收货人：张三", text(addresses(a).getChildAt(0), R.id.receiving_name));
		addresses(a).getChildAt(0).findViewById(R.id.choose_address).performClick();
		assertEquals("收货人：张三", text(a, R.id.receiving_name));
		assertEquals("7", account().userDefAddressId);
		idleFor(1000);
		assertEquals(View.GONE, a.findViewById(R.id.address_list_root).getVisibility());
	}

	@Test // J63
	@SuppressWarnings("unchecked")
	public void anAddressAddedFromCheckoutIsListedThereAndCanBeChosen() throws Exception {
		ConfirmOrderActivity a = open("501");
		click(a, R.id.add_address);
		AddAddressActivity add = (AddAddressActivity) follow(a);
		// Checkout opens the add screen with add_or_up of -2 in the first map of address_list.
		assertEquals(-2, ((ArrayList<HashMap<String, Object>>) add.getIntent().getSerializableExtra("address_list")).get(0).get("add_or_up"));
		pick(add, R.id.choose_province, "广东省");
		pick(add, R.id.choose_city, "深圳市");
		pick(add, R.id.choose_area, "南山区");
		type(add, R.id.name_edi, "王五");
		type(add, R.id.phone_edi, "13700000000");
		type(add, R.id.detail_address, "科技园1号");
		click(add, R.id.add_address_btn);
		waitFor("saved", add::isFinishing);
		// The new address is the third one stored, after the two seeded.
		assertEquals("王五 科技园1号", server.store.addresses.get(2).getString("userName") + " " + server.store.addresses.get(2).getString("street"));
		checkout.pause().resume(); // back on checkout: the list is reloaded, each address once
		// Three rows, not five, shows the reload replaced the list rather than appending to it.
		waitFor("listed", () -> addresses(a).getChildCount() == 3);
		addresses(a).getChildAt(2).findViewById(R.id.choose_address).performClick();
		assertEquals("收货人：王五", text(a, R.id.receiving_name));
	}

	@Test // J64
	public void eachItemsCourierSetsItsLineAndTheTotal() throws Exception {
		account().saveUserRecentAddress("7");
		ConfirmOrderActivity a = open("501", "502");
		// The product 1 line shows 2 x 6.80 as ¥13.6 X2, with its first courier, 同城配送 5.00,
		// checked by default.
		View broccoli = row(a, "有机西兰花 500g");
		RadioGroup couriers = broccoli.findViewById(R.id.express_type_group);
		assertEquals("同城配送  ¥5.00", ((RadioButton) couriers.getChildAt(0)).getText().toString());
		assertTrue(((RadioButton) couriers.getChildAt(0)).isChecked());
		assertEquals("¥13.6 X2", text(broccoli, R.id.buy_price) + " " + text(broccoli, R.id.buy_count));
		assertEquals("合计：¥111.6", text(a, R.id.hj_show)); // 13.60 + 5.00 + 88.00 + 5.00
		couriers.getChildAt(1).performClick(); // 中通快递 8.00
		// Switching this line's courier from 5.00 to 8.00 adds 3.00: 111.6 + 3.00 = 114.6, which
		// the order stores as totalprice 114.60.
		assertEquals("合计：¥114.6", text(a, R.id.hj_show));
		click(a, R.id.ali_pay);
		click(a, R.id.confirm_pay);
		waitFor("order", () -> !server.store.orders.isEmpty());
		assertEquals("114.60", onlyOrder().getString("totalprice"));
		// The switched product 1 line must record express_id 2, and the other line express_id 3.
		for (JSONObject l : Store.list(onlyOrder().getJSONArray("lines")))
			assertEquals(l.getString("product_id").equals("1") ? "2" : "3", l.getString("express_id"));
	}

	@Test // J65: a pay type must be chosen, an address too; the Alipay stand-in answers unpaid and the order waits
	public void payingNeedsAPayTypeAndAddressAndUnpaidAlipayLeavesTheOrderPending() throws Exception {
		ConfirmOrderActivity a = open("501");
		// Without a pay type the tap is refused with a toast. With Alipay but no recent address,
		// the refusal arrives asynchronously and the button must be enabled again before the next
		// try.
		click(a, R.id.confirm_pay);
		assertEquals("请选择支付方式", toast());
		click(a, R.id.ali_pay);
		click(a, R.id.confirm_pay);
		waitFor("address refused", () -> "请选择收货地址".equals(toast()));
		waitFor("pay button back", () -> a.findViewById(R.id.confirm_pay).isEnabled());
		assertTrue(server.store.orders.isEmpty());
		click(a, R.id.address_btn);
		addresses(a).getChildAt(1).findViewById(R.id.choose_address).performClick();
		click(a, R.id.confirm_pay);
		assertEquals("order_pending_payment", ordersTab(a));
		JSONObject o = onlyOrder();
		assertEquals("2 1 18.60 李四", o.getString("paytype") + " " + o.getString("process") + " " + o.getString("totalprice") + " "
				+ o.getString("address_username"));
		assertTrue(server.store.cartLines.size() == 1 && server.store.cartLines.get(0).getString("id").equals("502"));
	}

	@Test // J65: the balance pays after the right pay password only
	public void balancePaysOnlyWithTheRightPayPassword() throws Exception {
		account().saveUserRecentAddress("7");
		ConfirmOrderActivity a = open("502");
		assertEquals("余额支付(¥500.00)", text(a, R.id.over_pay));
		click(a, R.id.over_pay);
		click(a, R.id.confirm_pay);
		// A wrong password still stores the order at process 1, but leaves the balance, keeps the
		// dialog open and clears the entry.
		Dialog d = payWith("123123");
		waitFor("refused", () -> "支付密码错误".equals(toast()));
		assertTrue(d.isShowing());
		assertEquals("", text(d.getWindow().getDecorView(), R.id.pay_pwd_edi));
		assertEquals("1 500.00", onlyOrder().getString("process") + " " + funds(server, "amount"));
		// The right password pays: process 2, paytype 4, balance 500.00 - 93.00 = 407.00, and one
		// wallet record of 93.00 with state 2.
		payWith("666666");
		assertEquals("order_pending_shipped", ordersTab(a));
		assertFalse(d.isShowing());
		assertEquals("2 4 407.00", onlyOrder().getString("process") + " " + onlyOrder().getString("paytype") + " " + funds(server, "amount"));
		assertEquals("93.00 2", server.store.walletRecords.get(0).getString("money") + " " + server.store.walletRecords.get(0).getString("state"));
	}

	@Test // J65: vouchers pay when they cover the total; otherwise the order waits for payment
	public void vouchersPayWhenTheyCoverTheTotal() throws Exception {
		account().saveUserRecentAddress("7");
		ConfirmOrderActivity a = open("501");
		// Vouchers of 100.00 cover the 18.60 order, leaving 81.40 with the balance untouched, and
		// the order is stored as paid with paytype 6.
		assertEquals("消费券支付(¥100.00)", text(a, R.id.coupons_pay));
		click(a, R.id.coupons_pay);
		click(a, R.id.confirm_pay);
		payWith("666666");
		assertEquals("order_pending_shipped", ordersTab(a));
		assertEquals("2 6 81.40 500.00", onlyOrder().getString("process") + " " + onlyOrder().getString("paytype") + " "
				+ funds(server, "vip_yhj") + " " + funds(server, "amount"));

		ConfirmOrderActivity b = open("502"); // 93.00 > 81.40
		// 93.00 is more than the 81.40 left, so the second order waits at process 1 and no
		// vouchers are taken.
		click(b, R.id.coupons_pay);
		click(b, R.id.confirm_pay);
		payWith("666666");
		assertEquals("order_pending_payment", ordersTab(b));
		assertEquals("1 81.40", server.store.orders.get(1).getString("process") + " " + funds(server, "vip_yhj"));
	}

	@Test // J64 J65: with no courier offered for the goods, paying asks for a delivery type and the button stays usable
	public void payingWithoutACourierAsksForOne() throws Exception {
		// An empty express array leaves product 1's line without any courier to select.
		Store.find(Store.list(server.store.data.optJSONArray("products")), "id", "1").put("express", new org.json.JSONArray());
		ConfirmOrderActivity a = open("501");
		click(a, R.id.ali_pay);
		click(a, R.id.confirm_pay);
		assertEquals("请选择配送方式", toast());
		// The missing courier is caught before anything is sent, so the button stays enabled and
		// no order is stored.
		assertTrue(a.findViewById(R.id.confirm_pay).isEnabled());
		assertTrue(server.store.orders.isEmpty());
	}

	@Test // J65: after a refusal, no network or an empty reply the pay button can be tapped again
	public void payButtonComesBackAfterAFailedAttempt() throws Exception {
		ConfirmOrderActivity a = open("501");
		click(a, R.id.ali_pay);
		server.store.cartLines.clear(); // ordered meanwhile elsewhere
		// With the server cart emptied, the order request is refused with 购物车中没有该商品.
		click(a, R.id.confirm_pay);
		waitFor("refused", () -> "购物车中没有该商品".equals(toast()));
		assertTrue("pay button left disabled after a refusal", a.findViewById(R.id.confirm_pay).isEnabled());
		// Each failure kind in turn, refusal, no network and empty reply, must leave the same
		// screen's button enabled for the next attempt.
		offline();
		// Clears earlier toasts so the wait sees only the one from this attempt.
		org.robolectric.shadows.ShadowToast.reset();
		click(a, R.id.confirm_pay);
		waitFor("failure shown", () -> toast() != null);
		assertTrue("pay button left disabled with no network", a.findViewById(R.id.confirm_pay).isEnabled());
		emptyReplies();
		click(a, R.id.confirm_pay);
		waitFor("empty reply shown", () -> "返回数据为空".equals(toast()));
		assertTrue("pay button left disabled after an empty reply", a.findViewById(R.id.confirm_pay).isEnabled());
	}
}
