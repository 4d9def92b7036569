/*
 * Drives the commission screen against the test shop server. Setup logs in member 1, stores paid
 * orders for a two-level downline and then launches the screen. Each test then reads the VIP or
 * distribution tab's header item and list rows, or runs the transfer dialog, and checks the values
 * against the server store. Tabs are looked up by fragment tag, the header item is adapter
 * position 0 of the tab's list, and data rows follow the list's header views. Orders added after
 * launch are only seen after a pull or a summary reload.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelor.activity.MyCommissionActivity;
import com.jalvelor.activity.R;

import shopserver.ShopServer;

/** My commission: J77 switch tabs, J78/J79 VIP commission and its transfer, J80/J81 distribution commission and its transfer. */
public class CommissionJobsTest extends AppTest {
	/**
	 * Fragment tags the tabs are looked up by; they must match the tags the activity adds its two
	 * fragments with.
	 */
	private static final String VIP = "mVipIncomeFragment", FX = "mFenxiaoIncomeFragment";
	/**
	 * Replaced in the recreate test, so every helper reads the activity instance that is current.
	 */
	private MyCommissionActivity a;

	/** Demo member 1 <- 阿明 (paid 200.00) <- 阿波 (paid 100.00): VIP 20.00 + 5.00, distribution 10.00 + 3.00. */
	@Before
	public void downlineWithPaidOrders() throws Exception {
		// Member 1 heads the chain: the last argument of register is the recommender's mobile, so
		// 阿明 hangs under member 1 and 阿波 under 阿明.
		logIn("13800000000");
		paid(MemberJobsTest.register(server, "13900000001", "阿明", "13800000000"), "200.00");
		paid(MemberJobsTest.register(server, "13900000002", "阿波", "13900000001"), "100.00");
		// Launched after the orders are stored, so the first summary already counts them.
		a = launch(MyCommissionActivity.class);
	}

	/**
	 * Puts a paid order straight into the store. The order id is built from the member id, and the
	 * last digit of the created time is the number of orders already stored. So the two setup
	 * orders get seconds 0 and 1, and 阿波's order is the later one.
	 */
	private void paid(JSONObject m, String total) {
		server.store.orders.add(ShopServer.obj("place_order", "t11-" + m.optString("id"), "uid", m.optString("id"), "paytype", "4",
				"process", "2", "created", "2024-05-01 10:00:0" + server.store.orders.size(), "totalprice", total, "lines", new JSONArray()));
	}

	private Fragment tab(String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private ListView list(String tag) {
		return (ListView) tab(tag).getView().findViewById(R.id.container_list);
	}

	/** The header item (VipShouyiHeadItem / FenxiaoShouyiHeadItem) once the summary arrived. */
	private View head(String tag, int id) throws Exception {
		// Building position 0 with no convertView gives the header item; the wait relies on this
		// same view being filled once the summary reply arrives.
		View h = list(tag).getAdapter().getView(0, null, list(tag));
		waitFor(tag + " summary", () -> text(h, id).length() > 0);
		return h;
	}

	private static String row(ListView list, int pos, int id) {
		// pos counts data rows only, so pos 0 is the first team or order row after the header
		// views.
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + pos, null, list), id);
	}

	/** Opens the header's transfer dialog, fills it and confirms; returns the dialog. */
	private static Dialog transfer(View head, String money, String paypass) {
		head.findViewById(R.id.turn_in_yu_e).performClick();
		// getLatestDialog returns the most recently shown dialog, so the click above must already
		// have shown the transfer dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.zr_je_edi)).setText(money);
		((TextView) d.findViewById(R.id.pay_pwd_edi)).setText(paypass);
		// Confirming runs the checks whose toasts the tests read.
		d.findViewById(R.id.positive_btn).performClick();
		return d;
	}

	@Test // J77
	public void vipTabShowsFirstAndTheRadiosSwitchTabs() throws Exception {
		// The VIP tab is the one shown first, and the distribution tab starts hidden.
		waitFor("VIP tab", () -> tab(VIP).isVisible());
		assertTrue(tab(FX).isHidden());
		click(a, R.id.fenxiao_earnings);
		waitFor("distribution tab", () -> tab(FX).isVisible() && tab(VIP).isHidden());
		// Waits for the distribution summary, so the switch back happens after that tab has
		// loaded.
		head(FX, R.id.chengjiao_order);
		click(a, R.id.vip_earnings);
		waitFor("VIP tab again", () -> tab(VIP).isVisible() && tab(FX).isHidden());
	}

	@Test // J77 after a rotation or a process restore
	public void aReCreatedScreenKeepsOneOfEachTab() throws Exception {
		// Built with a controller rather than launch so that recreate() can be called later;
		// setup() takes the activity through to resumed.
		ActivityController<MyCommissionActivity> c = Robolectric.buildActivity(MyCommissionActivity.class).setup();
		a = c.get();
		head(VIP, R.id.total_vip_earnings);
		click(a, R.id.fenxiao_earnings);
		head(FX, R.id.chengjiao_order);
		// Rebuilds the activity from its saved state; a fragment count of 2 shows the tabs were
		// restored and no second pair was added.
		a = c.recreate().get();
		assertEquals(2, fragmentCount(a));
		waitFor("VIP tab alone", () -> tab(VIP).isVisible() && tab(FX).isHidden());
		// The adapter count includes the header item, so 2 means one team row and 3 means two
		// order rows.
		waitFor("VIP rows", () -> list(VIP).getAdapter().getCount() == 2);
		click(a, R.id.fenxiao_earnings);
		waitFor("distribution tab alone", () -> tab(FX).isVisible() && tab(VIP).isHidden());
		waitFor("distribution rows", () -> list(FX).getAdapter().getCount() == 3);
	}

	@Test // J78
	public void vipCommissionShowsTotalsAndTeamRowsAlsoAfterAPull() throws Exception {
		View h = head(VIP, R.id.total_vip_earnings);
		// The total of 25.00 is 阿明's 20.00 plus 阿波's 5.00. Nothing has been transferred yet, so
		// the available amount equals the total.
		assertEquals("¥25.00 ¥0.00 ¥25.00", text(h, R.id.total_vip_earnings) + " " + text(h, R.id.turned_vip_earnings) + " "
				+ text(h, R.id.vip_earnings01));
		ListView list = list(VIP);
		waitFor("VIP rows", () -> list.getAdapter().getCount() == 2);
		// The team total is asserted unformatted, as 25.0, unlike the member amounts.
		assertEquals("25.0", row(list, 0, R.id.group_earnings));
		assertEquals("阿明20.00", row(list, 0, R.id.member01));
		assertEquals("阿波5.00", row(list, 0, R.id.member02));

		// A third direct member with a 50.00 order adds 5.00, so the total becomes 30.00 after the
		// pull.
		paid(MemberJobsTest.register(server, "13900000003", "阿成", "13800000000"), "50.00");
		long t = SystemClock.uptimeMillis();
		// A down at y 10 and an up at y 300, 200 ms later, make the downward drag the list treats
		// as a pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor("refreshed rows", () -> list.getAdapter().getCount() == 3);
		assertEquals("阿明20.00", row(list, 0, R.id.member01));
		assertEquals("阿成5.00", row(list, 1, R.id.member01));
		waitFor("refreshed total", () -> text(h, R.id.total_vip_earnings).equals("¥30.00"));
	}

	@Test // J79
	public void vipTransferRefusesTooMuchOrAWrongPasswordThenRaisesTheBalance() throws Exception {
		View h = head(VIP, R.id.vip_earnings01);
		// Asking for 30 against an available 25.00 is refused with the insufficient-balance toast,
		// and the dialog shows the available 25.00.
		Dialog d = transfer(h, "30", "666666");
		assertEquals("25.00", ((TextView) d.findViewById(R.id.ky_yu_e)).getText().toString());
		assertEquals("您的余额不足", toast());
		// 111111 is not member 1's pay password, so the server refuses it and the dialog stays
		// open for another try.
		transfer(h, "10", "111111");
		waitFor("refusal", () -> "支付密码错误".equals(toast()));
		assertTrue(d.isShowing());
		transfer(h, "10", "666666");
		waitFor("transfer", () -> "转入成功".equals(toast()));
		assertFalse(d.isShowing());
		JSONObject me = server.store.member("1");
		// The balance was 500.00, so 510.00 shows the 10.00 arrived; vip_transferred records it
		// apart from the balance.
		assertEquals("510.00", me.optString("amount"));
		assertEquals("10.00", me.optString("vip_transferred"));
		// Once the summary reloads, the available amount drops from 25.00 to 15.00 and the
		// transferred amount shows 10.00.
		waitFor("summary reload", () -> text(h, R.id.vip_earnings01).equals("¥15.00"));
		assertEquals("¥10.00", text(h, R.id.turned_vip_earnings));
	}

	@Test // J78, J80 when loads fail
	public void failedPullsAndPagesKeepTheCommissionRowsAndSayWhy() throws Exception {
		// Ten more direct members and nine more 1.00 orders from 阿明 give each tab more rows than
		// its first page shows, so a later page exists to fail on.
		for (int i = 10; i < 20; i++) MemberJobsTest.register(server, "139000000" + i, "会员" + i, "13800000000");
		for (int i = 0; i < 9; i++) paid(shopserver.Store.find(server.store.members, "mobile", "13900000001"), "1.00");
		ListView vip = list(VIP);
		// The VIP summary loaded before these records were added, so a pull is needed for that
		// list to see them.
		pull(vip);
		// 11 is the header plus the ten rows of the first page.
		waitFor("VIP page 1", () -> vip.getAdapter().getCount() == 11);
		emptyReplies();
		// The message is the text the failure is expected to show while the loaded rows stay in
		// place.
		failingLoadsKeepTheRows(vip, "返回数据为空");
		click(a, R.id.fenxiao_earnings);
		ListView fx = list(FX);
		waitFor("distribution page 1", () -> fx.getAdapter().getCount() == 11);
		offline();
		failingLoadsKeepTheRows(fx, "Connection refused");
	}

	@Test // J79, J81 with a lone "." as the amount
	public void anAmountThatIsNoNumberIsRefusedAsNotFilledIn() throws Exception {
		// A lone "." is not a number, so it gets the incomplete-input toast rather than a balance
		// or password refusal.
		Dialog d = transfer(head(VIP, R.id.vip_earnings01), ".", "666666");
		assertEquals("您的可用金额为0，或其他信息没填写完整", toast());
		assertTrue(d.isShowing());
		click(a, R.id.fenxiao_earnings);
		View h = head(FX, R.id.shenyu_xiaofei_yongjin);
		// Clears the first toast so the second assertion reads the one from the distribution
		// dialog.
		ShadowToast.reset();
		d = transfer(h, ".", "666666");
		assertEquals("您的可用金额为0，或其他信息没填写完整", toast());
		assertTrue(d.isShowing());
	}

	@Test // J80
	public void distributionCommissionShowsDealsAndRows() throws Exception {
		click(a, R.id.fenxiao_earnings);
		View h = head(FX, R.id.total_xiaofei_yongjin);
		// Two orders worth 300.00 earned 13.00: 10.00 on 阿明's 200.00 and 3.00 on 阿波's 100.00.
		// Nothing has been transferred, so all 13.00 remains.
		assertEquals("2 ¥300.00 ¥13.00 ¥0.00 ¥13.00", text(h, R.id.chengjiao_order) + " " + text(h, R.id.chengjiao_total_e) + " "
				+ text(h, R.id.total_xiaofei_yongjin) + " " + text(h, R.id.turned_yongjin) + " " + text(h, R.id.shenyu_xiaofei_yongjin));
		ListView list = list(FX);
		waitFor("distribution rows", () -> list.getAdapter().getCount() == 3);
		// Row 0 is the later order: 阿波, two levels down, paid 100.00 and earned 3.00; row 1 is
		// 阿明's order with 10.00.
		assertEquals("2024-05-01 10:00:01 阿波 2 100.00 3.00", row(list, 0, R.id.time_txt) + " " + row(list, 0, R.id.xiaofei_member) + " "
				+ row(list, 0, R.id.tuijian_jibie) + " " + row(list, 0, R.id.xiaofei_yongjin) + " " + row(list, 0, R.id.fencheng_jin_e));
		assertEquals("10.00", row(list, 1, R.id.fencheng_jin_e));
	}

	@Test // J81
	public void distributionTransferRaisesTheBalance() throws Exception {
		click(a, R.id.fenxiao_earnings);
		View h = head(FX, R.id.shenyu_xiaofei_yongjin);
		// Transfers the whole remaining 13.00.
		Dialog d = transfer(h, "13", "666666");
		waitFor("transfer", () -> "转入成功".equals(toast()));
		assertFalse(d.isShowing());
		assertEquals("513.00", server.store.member("1").optString("amount"));
		// The transfer also writes a wallet record, read here as its name, state 1 and amount
		// 13.00.
		assertEquals("分销佣金转入 1 13.00", server.store.walletRecords.get(0).optString("name") + " " + server.store.walletRecords.get(0).optString("state")
				+ " " + server.store.walletRecords.get(0).optString("money"));
		// After the reload, the remainder falls to 0.00 and the transferred amount rises to 13.00.
		waitFor("summary reload", () -> text(h, R.id.shenyu_xiaofei_yongjin).equals("¥0.00"));
		assertEquals("¥13.00", text(h, R.id.turned_yongjin));
	}
}
