/*
 * Tests My Orders against the in-process server and a replaceable payment gateway: status tabs,
 * paying pending orders from vouchers, balance or the payment service, confirming receipt,
 * deleting an unpaid order, the order detail and its products, the search button and failing
 * loads. seed logs in member 1 and gives it address 7 before each test. order() creates cart lines
 * and closes them into an order through the routes checkout uses; tests then set the stored
 * order's process field directly to put it in a status. Tests that replace PayService.gateway rely
 * on restoreGateway to put back the value captured when the test object was built.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.MyOrderActivity;
import com.jalvelor.activity.OrderDetailActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.ShopCartActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import payservice.PayService;
import shopserver.ShopServer;
import shopserver.Store;

/** My orders: J66 by status, J67 pay a pending order, J68 confirm receipt, J69 delete, J70/J72 detail, J71 search, J73 open a product. */
public class OrdersJobsTest extends AppTest {
	private final PayService.Gateway unpaid = PayService.gateway;
	/**
	 * Incremented for each order so every place_order_time is unique; the first order gets suffix
	 * 101.
	 */
	private int keys = 100;

	@Before
	public void seed() throws Exception {
		logIn("13800000000");
		// Address id "7" is used by order() as member_address_id and by the detail assertions.
		address(server, "7", "张三");
	}

	@After
	public void restoreGateway() {
		PayService.gateway = unpaid;
	}

	/** POSTs the fields to a route of the server replacement (as the app or the shop's operator does); status must be 0. */
	static JSONObject post(ShopServer s, String route, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) p.addBodyParameter(kv[i], kv[i + 1]);
		JSONObject r = new JSONObject(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, s.url() + "/mobile.php?r=" + route, p).readString());
		// The whole reply is the failure message, so any status other than 0 fails and shows the
		// server's answer.
		assertEquals(r.toString(), 0, r.optInt("status"));
		return r;
	}

	/** A shipping address of member 1 in 广东省广州市天河区. */
	static void address(ShopServer s, String id, String name) throws Exception {
		// Street and phone both end in the id, so id "7" yields the street and phone checked in
		// the detail test.
		s.store.addresses.add(new JSONObject().put("id", id).put("uid", "1").put("provinceId", "2").put("provinceName", "广东省")
				.put("cityId", "201").put("cityName", "广州市").put("district_id", "20101").put("countyName", "天河区")
				.put("street", "天河路" + id + "号").put("postalcode", "").put("userName", name).put("phoneNum", "1390000000" + id));
	}

	/** The member's balance (amount) or vouchers (vip_yhj) on the server. */
	static String funds(ShopServer s, String field) {
		// Member "1" is the member logged in by seed.
		return Store.find(s.store.members, "id", "1").optString(field);
	}

	/** The dialog that asks for the pay password, once it shows. */
	static Dialog payDialog() throws Exception {
		// Requiring the pay password field keeps another dialog, such as a progress dialog, from
		// ending the wait.
		waitFor("pay password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_edi) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Types the pay password into that dialog and confirms. */
	static Dialog payWith(String password) throws Exception {
		Dialog d = payDialog();
		((TextView) d.findViewById(R.id.pay_pwd_edi)).setText(password);
		d.findViewById(R.id.positive_btn).performClick();
		return d;
	}

	/** An order of one of each product, placed on the server as checkout does; returns its key. */
	private String order(String paytype, String... pids) throws Exception {
		List<String> carts = new ArrayList<String>();
		// Each product goes into the cart once, with count 1; the cart ids come from the reply's
		// root.
		for (String pid : pids) carts.add(post(server, "site/Addcart", "uid", "1", "pid", pid, "count", "1").getJSONObject("root").getString("cartid"));
		String key = "2025010112000000" + (++keys);
		// The cart ids are joined with commas. From the statuses shown, paytype "4" is the
		// balance, "6" the vouchers and "2" the payment service.
		post(server, "site/closed_for_cart", "uid", "1", "paytype", paytype, "cart_id", String.join(",", carts), "member_address_id", "7",
				"exp_time", "1", "place_order_time", key);
		return key;
	}

	private JSONObject stored(String key) {
		return Store.find(server.store.orders, "place_order", key);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.order_list);
	}

	/** Waits for the list loads to finish and the list to hold n rows, laid out. */
	private static void shows(Activity a, int n) throws Exception {
		listLoadsDone();
		// A list is ready only when it holds n items and has child views exactly when n is
		// non-zero, so rows are laid out before tests read them.
		waitFor(n + " orders", () -> list(a).getAdapter().getCount() == n && (n == 0) == (list(a).getChildCount() == 0));
	}

	private MyOrderActivity open(String action, int n) throws Exception {
		MyOrderActivity a = launch(MyOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("action", action));
		shows(a, n);
		return a;
	}

	/**
	 * The status tabs are radio buttons; the checked one is the status the list shows.
	 */
	private static boolean tab(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test // J66
	public void tabsListTheOrdersOfEachStatus() throws Exception {
		order("4", "1");
		stored(order("2", "5")).put("process", "2");
		stored(order("4", "21", "23")).put("process", "3");
		stored(order("6", "12")).put("process", "4");
		MyOrderActivity a = open("order_all", 4);
		// Newest orders come first: process 4, 3, 2 and the default pending order give these four
		// statuses.
		assertEquals(Arrays.asList("待评价", "确认收货", "待发货", "待付款(余额)"), rows(list(a), R.id.order_status));
		click(a, R.id.order_pending_receiving);
		shows(a, 1);
		assertEquals(Arrays.asList("每日坚果 30袋,竹纤维抽纸 24包"), rows(list(a), R.id.product_name));
		// Two products give a count of two, and the total is read from two views joined together.
		assertEquals("共2件商品，合计：¥182.9", text(a, R.id.product_count) + text(a, R.id.product_price));
	}

	@Test // J67: a voucher order is charged to the vouchers; an Alipay order paid by the payment service moves on
	public void pendingOrdersArePaidFromTheListWithTheirOwnPayType() throws Exception {
		String vouchers = order("6", "1"); // 6.80 + 同城配送 5.00
		MyOrderActivity a = open("order_pending_payment", 1);
		assertEquals("待付款(消费券)", text(a, R.id.order_status));
		click(a, R.id.order_status);
		payWith("666666");
		waitFor("paid", () -> stored(vouchers).optString("process").equals("2"));
		// The vouchers drop by 6.80 plus 5.00 delivery, 11.80, from 100.00 to 88.20, while the
		// balance stays at 500.00.
		assertEquals("88.20 500.00", funds(server, "vip_yhj") + " " + funds(server, "amount"));
		// After a payment the screen switches itself to the pending-shipment tab.
		waitFor("pending shipment tab", () -> tab(a, R.id.order_pending_shipped));
		shows(a, 1);
		assertEquals("待发货", text(a, R.id.order_status));

		String alipay = order("2", "5");
		PayService.gateway = (subject, body, price, tradeNo) -> {
			try { // the payment service is paid and notifies the shop
				post(server, "admin/pay_notify", "place_order", tradeNo.substring(1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return true;
		};
		click(a, R.id.order_pending_payment);
		shows(a, 1);
		click(a, R.id.order_status);
		// Both paid orders now wait for shipment, so that tab holds two rows.
		waitFor("pending shipment tab again", () -> tab(a, R.id.order_pending_shipped) && list(a).getAdapter().getCount() == 2);
		assertEquals("2", stored(alipay).optString("process"));
	}

	@Test // J61 J65 J67 J68: an order made in the app goes from pending payment through paid and shipped to received
	public void orderMadeInTheAppIsPaidFromTheBalanceShippedAndReceived() throws Exception {
		// Saving address 7 as the recent one makes checkout use it.
		account().saveUserRecentAddress("7");
		// A cart line of two units of product 7.
		server.store.cartLines.add(ShopServer.obj("id", "501", "uid", "1", "product_id", "7", "psp", "", "number", "2", "express_id", ""));
		ShopCartActivity cart = launch(ShopCartActivity.class);
		waitFor("cart", () -> ((ListView) cart.findViewById(R.id.goods_content)).getChildCount() == 1);
		click(cart, R.id.order_ok);
		Activity checkout = follow(cart);
		waitFor("goods", () -> ((ViewGroup) checkout.findViewById(R.id.goods_list_content)).getChildCount() == 1);
		assertEquals("合计：¥181.0", text(checkout, R.id.hj_show)); // 2 x 88.00 + 同城配送 5.00
		click(checkout, R.id.over_pay);
		click(checkout, R.id.confirm_pay);
		payDialog().findViewById(R.id.negative_btn).performClick(); // the payment is put off
		waitFor("my orders", () -> shadowOf(checkout).peekNextStartedActivity() != null);
		MyOrderActivity a = (MyOrderActivity) follow(checkout);
		// Putting off payment still creates the order, opens My Orders and finishes checkout.
		assertTrue(checkout.isFinishing());
		shows(a, 1);
		String key = server.store.orders.get(0).getString("place_order");
		// The order is pending (process 1) with total 181.00, and the balance is still 500.00
		// because nothing was charged.
		assertEquals("1 181.00 500.00", stored(key).getString("process") + " " + stored(key).getString("totalprice") + " " + funds(server, "amount"));

		click(a, R.id.order_status);
		payWith("666666");
		waitFor("paid", () -> stored(key).optString("process").equals("2") && tab(a, R.id.order_pending_shipped));
		// The balance payment charges 500.00 minus 181.00, leaving 319.00.
		assertEquals("319.00", funds(server, "amount"));
		// Shipping is done on the server, as the shop's operator would.
		post(server, "admin/ship_order", "place_order", key);
		click(a, R.id.order_pending_receiving);
		shows(a, 1);
		// Confirming receipt means answering the dialog with its confirm button.
		pick(a, R.id.order_status, "确定");
		waitFor("received", () -> stored(key).optString("process").equals("4") && tab(a, R.id.order_pending_evaluation));
		shows(a, 1);
		assertEquals("待评价", text(a, R.id.order_status));
		// Receipt does not change the balance.
		assertEquals("319.00", funds(server, "amount"));
	}

	@Test // J69
	public void anUnpaidOrderCanBeDeletedAPaidOneCannot() throws Exception {
		// A paid order is created first, then an unpaid one, which is newer and so shows in row 0.
		stored(order("4", "5")).put("process", "2");
		String unpaid = order("2", "1");
		MyOrderActivity a = open("order_all", 2);
		assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.del_order_btn).getVisibility());
		assertEquals(View.GONE, list(a).getChildAt(1).findViewById(R.id.del_order_btn).getVisibility());
		// The first visible delete button belongs to the unpaid order in row 0.
		pick(a, R.id.del_order_btn, "确定");
		waitFor("deleted", () -> list(a).getChildCount() == 1);
		assertEquals("删除成功", toast());
		// The deleted order is gone from the server store as well.
		assertEquals(null, stored(unpaid));
		assertEquals("待发货", text(a, R.id.order_status));
	}

	@Test // J70 J72 J73
	@SuppressWarnings("unchecked")
	public void orderDetailShowsTheDeliveryAndProductsAndOpensAProduct() throws Exception {
		// Products 22 and 1 in that order; the detail lists them in the same order.
		String key = order("4", "22", "1");
		MyOrderActivity a = open("order_all", 1);
		click(a, R.id.order_item_btn);
		OrderDetailActivity d = (OrderDetailActivity) follow(a);
		// The order time shows the server's created field unchanged.
		assertEquals(Arrays.asList("下单时间：" + stored(key).getString("created"), "收货人：张三", "电话：13900000007", "收货地址：广东省广州市天河区天河路7号"),
				Arrays.asList(text(d, R.id.down_order_time), text(d, R.id.receiving_name), text(d, R.id.receiving_phone),
						text(d, R.id.receiving_address)));
		ViewGroup products = d.findViewById(R.id.product_content);
		waitFor("products", () -> products.getChildCount() == 2);
		assertEquals("手撕牛肉干 ¥39.90 x1 佳沃乐自营店", text(products.getChildAt(0), R.id.pruduct_title) + " "
				+ text(products.getChildAt(0), R.id.product_price) + " " + text(products.getChildAt(0), R.id.product_count) + " "
				+ text(products.getChildAt(0), R.id.shop_name));
		assertEquals("有机西兰花 500g", text(products.getChildAt(1), R.id.pruduct_title));
		products.getChildAt(1).findViewById(R.id.product_item).performClick();
		waitFor("product detail", () -> shadowOf(d).peekNextStartedActivity() != null);
		Intent detail = started(d);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The product id travels as the "id" of the first map in the data_list extra.
		assertEquals("1", ((ArrayList<HashMap<String, Object>>) detail.getSerializableExtra("data_list")).get(0).get("id"));
		// Launching the detail with that intent must show the product that was tapped.
		assertEquals("有机西兰花 500g", text(launch(GoodsDetailActivity.class, detail), R.id.goods_name));
	}

	@Test // J71
	public void searchOnlyShowsAToast() throws Exception {
		MyOrderActivity a = open("order_all", 0);
		click(a, R.id.search_btn);
		// The search button only shows a toast and starts nothing.
		assertEquals("搜索", toast());
		assertFalse(a.isFinishing());
	}

	@Test // J66 J70: a detail or list load that fails closes its progress dialog and says why
	public void loadsThatFailCloseTheirDialogAndSaySo() throws Exception {
		order("4", "1");
		MyOrderActivity a = open("order_all", 1);
		offline();
		// Clearing the toasts lets the wait below see only a new message.
		ShadowToast.reset();
		click(a, R.id.order_item_btn);
		follow(a);
		waitFor("failure shown", () -> toast() != null);
		// The latest dialog is the detail's progress dialog; it must be closed after the failure.
		assertFalse("detail dialog left showing with no network", ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		click(a, R.id.order_pending_payment);
		listLoadsDone();
		assertFalse("list dialog left showing with no network", ShadowDialog.getLatestDialog().isShowing());
		// The network failure text must appear in the toast.
		assertTrue(toast(), toast().contains("Connect"));
		emptyReplies();
		click(a, R.id.order_all);
		listLoadsDone();
		assertFalse("list dialog left showing after an empty reply", ShadowDialog.getLatestDialog().isShowing());
		// With empty replies, the list reports the empty-data message and closes its dialog.
		assertEquals("返回数据为空", toast());
	}
}
