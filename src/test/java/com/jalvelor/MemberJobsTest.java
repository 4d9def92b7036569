/*
 * Checks the member list's three referral levels: members registered with me as referrer form
 * level 1, their referees level 2, and so on, each level with its own totals and VIP count.
 * register uses the server's SMS and registration routes over HTTP, so referral links are stored
 * as they would be for a real sign-up. level() finds a level's fragment by tag "mMemberFragment"
 * plus its index and waits for exactly the named rows. Further tests cover a recreated list
 * keeping three fragments and a failing load keeping the rows already shown.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;

import com.jalvelor.activity.MemberListActivity;
import com.jalvelor.activity.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import shopserver.ShopServer;
import shopserver.Store;

/** J82 my level 1, 2 and 3 members (registered with a referrer). */
public class MemberJobsTest extends AppTest {

	/** Registers a member through the server's register route (SMS code first) with referrer's mobile; returns its record. */
	static JSONObject register(ShopServer s, String mobile, String name, String referrer) throws Exception {
		// The SMS route must come first: registration needs the code the server stored in smsCodes
		// for this mobile.
		post("site/Msgsend", "mobile", mobile);
		// The referrer is identified by mobile number in the "recommend" field.
		post("member/Reg", "mobile", mobile, "code", s.store.smsCodes.get(mobile), "password", "123456", "password2", "123456",
				"username", name, "recommend", referrer);
		// Returns the stored record itself, so callers can change it in place, for example to set
		// vip.
		return Store.find(s.store.members, "mobile", mobile);
	}

	private static void post(String route, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		// kv alternates names and values; an odd length throws on the last name, which has no
		// value.
		for (int i = 0; i < kv.length; i += 2) p.addBodyParameter(kv[i], kv[i + 1]);
		// The reply is read and dropped; callers see the outcome through the returned store
		// record.
		new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, "http://www.shop.example/mobile.php?r=" + route, p).readString();
	}

	@Test // J82
	public void membersRegisteredBelowMeShowByLevelWithTheirReferrer() throws Exception {
		logIn("13800000000");
		// Builds a chain below the demo member: the first registrant is a VIP, the second and
		// third hang below it one level each, and the fourth sits directly under the demo member.
		register(server, "13900000001", "阿明", "13800000000").put("vip", "1");
		register(server, "13900000002", "阿波", "13900000001");
		register(server, "13900000003", "阿成", "13900000002");
		register(server, "13900000004", "阿东", "13800000000");
		MemberListActivity a = launch(MemberListActivity.class);
		// Level 1 has two members, the first registrant and the fourth, with one VIP among them.
		ListView l = level(a, 0, "2", "1", "阿明", "阿东");
		assertEquals(Arrays.asList("演示用户", "演示用户"), rows(l, R.id.tuijian_name));
		assertEquals(Arrays.asList("13900000001", "13900000004"), rows(l, R.id.phone_num));
		// A vip value of "1" shows as VIP1; a member without it shows as an ordinary member.
		assertEquals(Arrays.asList("VIP1", "普通会员"), rows(l, R.id.vip_dengji));
		click(a, R.id.erji_member);
		// Level 2 lists only the second registrant, with the first as its referrer.
		assertEquals(Arrays.asList("阿明"), rows(level(a, 1, "1", "0", "阿波"), R.id.tuijian_name));
		click(a, R.id.sanji_member);
		assertEquals(Arrays.asList("阿波"), rows(level(a, 2, "1", "0", "阿成"), R.id.tuijian_name));
	}

	@Test // J82 after a rotation or a process restore
	public void aReCreatedMemberListKeepsOneTabPerLevel() throws Exception {
		logIn("13800000000");
		register(server, "13900000001", "阿明", "13800000000");
		register(server, "13900000002", "阿波", "13900000001");
		ActivityController<MemberListActivity> c = Robolectric.buildActivity(MemberListActivity.class).setup();
		level(c.get(), 0, "1", "0", "阿明");
		click(c.get(), R.id.erji_member);
		level(c.get(), 1, "1", "0", "阿波");
		MemberListActivity a = c.recreate().get();
		// Recreation must reuse the three level fragments rather than add three more.
		assertEquals(3, fragmentCount(a));
		level(a, 0, "1", "0", "阿明");
		// After recreation only level 1 is visible, even though level 2 was selected before.
		waitFor("level 1 alone shown", () -> a.getSupportFragmentManager().findFragmentByTag("mMemberFragment0").isVisible()
				&& a.getSupportFragmentManager().findFragmentByTag("mMemberFragment1").isHidden()
				&& a.getSupportFragmentManager().findFragmentByTag("mMemberFragment2").isHidden());
		click(a, R.id.erji_member);
		level(a, 1, "1", "0", "阿波");
	}

	@Test // J82 when a load fails
	public void aFailedRefreshOrPageKeepsTheMembersAndSaysWhy() throws Exception {
		logIn("13800000000");
		// i from 10 to 20 registers eleven members, one more than a first page of ten.
		for (int i = 10; i <= 20; i++) register(server, "139000000" + i, "会员" + i, "13800000000");
		MemberListActivity a = launch(MemberListActivity.class);
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("mMemberFragment0").getView().findViewById(R.id.menber_list);
		// Only the first page of ten is loaded at this point.
		waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		offline();
		failingLoadsKeepTheRows(list, "Connection refused");
		// Index 10 is the eleventh row, so all eleven members must be in the list, with the last
		// registrant at the end.
		assertEquals("会员20", rows(list, R.id.user_member_name).get(10));
	}

	/** Waits until tab n lists these member names; checks its member and VIP counts; returns its list. */
	private static ListView level(MemberListActivity a, int n, String total, String vips, String... names) throws Exception {
		View f = a.getSupportFragmentManager().findFragmentByTag("mMemberFragment" + n).getView();
		ListView list = (ListView) f.findViewById(R.id.menber_list);
		// Waits on the row count and then checks that the names appear in this order.
		waitFor("level " + (n + 1), () -> list.getAdapter().getCount() == names.length);
		assertEquals(Arrays.asList(names), rows(list, R.id.user_member_name));
		// The totals are read from this level's own fragment view, not from the activity.
		assertEquals(Arrays.asList(total, vips), Arrays.asList(text(f, R.id.total_member), text(f, R.id.vip_total_member)));
		return list;
	}
}
