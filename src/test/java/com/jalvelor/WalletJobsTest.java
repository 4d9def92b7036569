/*
 * Checks the wallet screen against records added to server.store.walletRecords after logIn and
 * before launch, so that the first load includes them. The tests cover balances, how each record
 * is shown, paging beyond ten, no network, an empty reply, and the top-up button and toast. In the
 * rows shown, a record of type "credit" appears as income with "+" and one of type "4" as an
 * expense with "-".
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import android.widget.ListView;

import com.jalvelor.activity.MyWalletActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.TopUpActivity;

import shopserver.ShopServer;

/** My wallet: J74 balances and records, J75 open top-up, J76 the top-up toast. */
public class WalletJobsTest extends AppTest {

	@Test // J74
	public void showsBalancesAndRecordsSignedByIncomeOrExpense() throws Exception {
		logIn("13800000000");
		server.store.walletRecords.add(ShopServer.obj("id", "91", "uid", "1", "name", "余额充值", "intro", "后台充值", "type", "credit",
				"state", "1", "money", "50.00", "created", "2024-05-01 09:00:00"));
		server.store.walletRecords.add(ShopServer.obj("id", "92", "uid", "1", "name", "余额支付", "intro", "订单t11", "type", "4",
				"state", "2", "money", "30.00", "created", "2024-05-02 09:00:00"));
		MyWalletActivity a = launch(MyWalletActivity.class);
		ListView list = (ListView) a.findViewById(R.id.jiaoyi_info_list);
		// Waits for both the record count and the balance text, since the two arrive separately.
		waitFor("records", () -> list.getAdapter().getCount() == 2 && text(a, R.id.my_balance).length() > 0);
		assertEquals(Arrays.asList("¥500.00", "¥100.00", "0"),
				Arrays.asList(text(a, R.id.my_balance), text(a, R.id.my_vouchers), text(a, R.id.my_options)));
		// Rows are newest first, so the later expense leads.
		assertEquals(Arrays.asList("-30.00", "+50.00"), rows(list, R.id.item_type));
		// Each row joins the record's name and intro with a newline.
		assertEquals(Arrays.asList("余额支付\n订单t11", "余额充值\n后台充值"), rows(list, R.id.item_info));
		assertEquals("2024-05-02 09:00:00", rows(list, R.id.item_time).get(0));
	}

	/** Opens the wallet with twelve records (newest first: 记录12 to 记录1) and waits for the first page of ten. */
	private ListView walletOfTwelve() throws Exception {
		logIn("13800000000");
		// For i = 1 to 12 this adds records with money "1.00" to "12.00" and rising seconds, so
		// record 12 is the newest.
		for (int i = 1; i <= 12; i++)
			server.store.walletRecords.add(ShopServer.obj("id", "9" + i, "uid", "1", "name", "余额充值", "intro", "记录" + i, "type", "credit",
					"state", "1", "money", i + ".00", "created", "2024-05-01 09:00:" + (10 + i)));
		ListView list = (ListView) launch(MyWalletActivity.class).findViewById(R.id.jiaoyi_info_list);
		waitFor("first page", () -> list.getAdapter().getCount() == 10);
		// Lets pending loads finish, so the next step starts from a settled first page.
		listLoadsDone();
		return list;
	}

	@Test // J74 with no network: the rows stay, the user is told, and after a refresh the failed page is asked again
	public void aFailedRefreshOrPageKeepsTheRecordsAndSaysSo() throws Exception {
		ListView list = walletOfTwelve();
		offline();
		failingLoadsKeepTheRows(list, "Connection refused");
		// Newest first, records 12 to 3 fill rows 0 to 9, so row 10 holding record 2 shows that
		// page two was asked for again after the failures.
		assertEquals("余额充值\n记录2", rows(list, R.id.item_info).get(10));
	}

	@Test // J74 with an empty reply
	public void anEmptyReplyKeepsTheRecordsAndSaysSo() throws Exception {
		ListView list = walletOfTwelve();
		emptyReplies();
		// A pull-to-refresh that gets an empty reply keeps the ten rows and shows the empty-reply
		// toast.
		pull(list);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("返回数据为空", toast());
	}

	@Test // J75
	public void onlineTopUpOpensTheTopUpScreen() throws Exception {
		logIn("13800000000");
		MyWalletActivity a = launch(MyWalletActivity.class);
		click(a, R.id.online_top_up);
		assertEquals(TopUpActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test // J76
	public void topUpSaysItIsStillInDevelopment() throws Exception {
		logIn("13800000000");
		TopUpActivity a = launch(TopUpActivity.class);
		type(a, R.id.money_edi, "50");
		click(a, R.id.ok_top_up);
		assertEquals("充值开发中...", toast());
		// The tap changes nothing on the server: the member's amount is still the 500.00 that the
		// wallet shows.
		assertEquals("500.00", server.store.member("1").optString("amount"));
	}
}
