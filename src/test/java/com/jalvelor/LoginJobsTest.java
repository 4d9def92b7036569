/*
 * Runs the login, registration and password-reset screens against the test shop server. SMS codes
 * are read straight from the server store, so the code checks can be passed. Registration hands
 * its mobile back to login as an activity result, which the test delivers by hand with
 * receiveResult. Success is checked in the store and in the logged-in account.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;

import com.jalvelor.activity.LoginActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.RegisterActivity;
import com.jalvelor.activity.RetrieveLoginPwdActivity;

import shopserver.Store;

/** J19 to J24: log in, register, reset the login password with an SMS code. */
public class LoginJobsTest extends AppTest {
	/**
	 * The mobile the first test registers as a new member.
	 */
	static final String NEW = "13900000001";

	// J20 J21 J22 J19
	@Test
	public void numberRegisteredInTheAppComesBackToLoginAndLogsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.at_once_register);
		// Keeps the request so the register screen's result can be delivered back to login later.
		Intent regIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
		Activity reg = follow(login);
		assertTrue(reg instanceof RegisterActivity);
		// The code button stays disabled until a phone number is typed.
		assertFalse(reg.findViewById(R.id.get_test_code).isEnabled());
		type(reg, R.id.phone_number, NEW);
		click(reg, R.id.get_test_code);
		waitFor("SMS code", () -> server.store.smsCodes.containsKey(NEW));
		// After sending, the button counts down from 59; after 61 s it shows the plain text again.
		assertEquals("重新获取验证...59", text(reg, R.id.get_test_code));
		idleFor(61000);
		assertEquals("重新获取验证", text(reg, R.id.get_test_code));
		type(reg, R.id.password_edi01, "abc123");
		type(reg, R.id.password_edi02, "abc123");
		// The referrer field takes member 1's mobile, and the stored recommend field then holds
		// member 1's id.
		type(reg, R.id.tj_code, "13800000000");
		type(reg, R.id.sms_security_code, server.store.smsCodes.get(NEW));
		click(reg, R.id.register_btn);
		waitFor("registered", reg::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals("1", Store.find(server.store.members, "mobile", NEW).optString("recommend"));

		// Result code 1 carries the mobile back, and login fills it into the phone field.
		assertEquals(1, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(regIntent, 1, shadowOf(reg).getResultIntent());
		assertEquals(NEW, text(login, R.id.phone_number));
		type(login, R.id.password_edi, "abc123");
		click(login, R.id.login_btn);
		waitFor("logged in", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals(NEW, account().userMobile);
		// The new member's paypasstype starts at 0.
		assertEquals(0, account().paypasstype);
	}

	// J19
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.phone_number, "13800000000");
		// A password made only of spaces counts as not filled in.
		type(login, R.id.password_edi, "  ");
		click(login, R.id.login_btn);
		assertEquals("请填写完整", toast());
		type(login, R.id.password_edi, "654321");
		click(login, R.id.login_btn);
		waitFor("refusal", () -> "手机号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// The progress dialog is closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(account().hasLogined);
	}

	// J20 J23 J24
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.retrievel_pwd);
		Activity reset = follow(login);
		assertTrue(reset instanceof RetrieveLoginPwdActivity);
		type(reset, R.id.phone_number, "13800000000");
		click(reset, R.id.get_test_code);
		waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000000"));
		type(reset, R.id.password_edi01, "new456");
		type(reset, R.id.password_edi02, "new456");
		// 000000 is not the code that was sent, so the reset is refused first.
		type(reset, R.id.sms_security_code, "000000");
		click(reset, R.id.retrieve_btn);
		waitFor("wrong code refused", () -> "验证码错误".equals(toast()));
		type(reset, R.id.sms_security_code, server.store.smsCodes.get("13800000000"));
		click(reset, R.id.retrieve_btn);
		waitFor("reset", reset::isFinishing);
		JSONObject m = Store.find(server.store.members, "mobile", "13800000000");
		// The store holds the new password exactly as typed.
		assertEquals("new456", m.optString("password"));
	}
}
