/*
 * Drives the login and pay password screens against the in-process shop server and checks both the
 * toasts and the member record that the server keeps. demo() reads that record from server.store,
 * so assertions see what the server saved and not what a screen shows. The pay-password test
 * depends on call order: it clears the stored pay password before logging in so the info screen
 * offers set-up. It then resumes the same controller so the screen re-reads the member and offers
 * a change instead.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.view.View;

import com.jalvelor.activity.PayPwdInfoActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.RetrievePayPwdActivity;
import com.jalvelor.activity.UpLoginPwdActivity;

import shopserver.Store;

/** J93 to J98: change the login password; set, change and reset the pay password. */
public class PasswordJobsTest extends AppTest {

	/**
	 * Looks the member up in the live store each time it is called, so it picks up any change made
	 * by the screen just closed.
	 */
	JSONObject demo() {
		return Store.find(server.store.members, "mobile", "13800000000");
	}

	/**
	 * Types old, new and repeat in that order, then taps OK; on the set-up screen the old field is
	 * hidden and callers pass an empty string for it.
	 */
	static void fill(Activity a, String old, String new1, String new2) {
		type(a, R.id.old_pwd_edi, old);
		type(a, R.id.new_pwd_edi01, new1);
		type(a, R.id.new_pwd_edi02, new2);
		click(a, R.id.ok_btn);
	}

	// J93
	@Test
	public void loginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
		logIn("13800000000");
		UpLoginPwdActivity up = launch(UpLoginPwdActivity.class);
		// An empty old password is refused before any request is sent, which is why the toast can
		// be checked at once without waitFor.
		fill(up, "", "pw7777", "pw7777");
		assertEquals("请填写完整", toast());
		fill(up, "000000", "pw7777", "pw7777");
		// A wrong old password is refused only after a server round trip, so the toast is polled;
		// the screen must still be open afterwards.
		waitFor("refusal", () -> "原密码错误".equals(toast()));
		assertFalse(up.isFinishing());
		fill(up, "123456", "pw7777", "pw7777");
		waitFor("changed", up::isFinishing);
		// The value is read back from the server's member record, which confirms that the change
		// was really sent.
		assertEquals("pw7777", demo().optString("password"));
	}

	// J94 J95 J96
	@Test
	public void payPasswordIsSetUpFirstThenChangedWithTheOldOne() throws Exception {
		// An empty paypass together with paypasstype "0" makes the info screen take the set-up
		// branch.
		demo().put("paypass", "").put("paypasstype", "0");
		logIn("13800000000");
		ActivityController<PayPwdInfoActivity> info = Robolectric.buildActivity(PayPwdInfoActivity.class).setup();
		assertEquals("设置支付密码", text(info.get(), R.id.up_or_setup_paypwd));
		click(info.get(), R.id.up_or_setup_paypwd_btn);
		Activity setUp = follow(info.get());
		assertEquals("设置支付密码", text(setUp, R.id.head_title));
		// In set-up mode there is no old password to ask for, so that field is GONE.
		assertEquals(View.GONE, setUp.findViewById(R.id.old_pwd_edi).getVisibility());
		fill(setUp, "", "112233", "112233");
		waitFor("set", setUp::isFinishing);
		assertEquals("112233", demo().optString("paypass"));
		// A successful set-up also flips paypasstype to "1", which is what the next screen relies
		// on.
		assertEquals("1", demo().optString("paypasstype"));

		// Pausing and resuming makes the info screen refresh its label, which now offers the
		// change flow.
		info.pause().resume();
		assertEquals("修改支付密码", text(info.get(), R.id.up_or_setup_paypwd));
		click(info.get(), R.id.up_or_setup_paypwd_btn);
		Activity change = follow(info.get());
		assertEquals(View.VISIBLE, change.findViewById(R.id.old_pwd_edi).getVisibility());
		fill(change, "", "445566", "445566");
		assertEquals("请填写完整", toast());
		fill(change, "999999", "445566", "445566");
		waitFor("refusal", () -> "原支付密码错误".equals(toast()));
		fill(change, "112233", "445566", "445566");
		waitFor("changed", change::isFinishing);
		assertEquals("445566", demo().optString("paypass"));
	}

	// J97 J98
	@Test
	public void payPasswordIsResetWithACodeSentToTheAccountsMobile() throws Exception {
		logIn("13800000000");
		PayPwdInfoActivity info = launch(PayPwdInfoActivity.class);
		click(info, R.id.retrieve_pay_pwd_btn);
		Activity reset = follow(info);
		assertTrue(reset instanceof RetrievePayPwdActivity);
		assertEquals("13800000000", text(reset, R.id.phone_number));
		click(reset, R.id.get_test_code);
		// The server generates the code and files it in smsCodes under the mobile number; the test
		// waits for it and types it back later.
		waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000000"));
		type(reset, R.id.password_edi01, "778899");
		type(reset, R.id.password_edi02, "778899");
		click(reset, R.id.retrieve_btn);
		// Both new passwords are filled but the code is missing, so the fill-in toast appears
		// without a request.
		assertEquals("请填写完整", toast());
		type(reset, R.id.sms_security_code, server.store.smsCodes.get("13800000000"));
		click(reset, R.id.retrieve_btn);
		waitFor("reset", reset::isFinishing);
		assertEquals("778899", demo().optString("paypass"));
	}
}
