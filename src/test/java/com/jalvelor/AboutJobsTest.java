/*
 * Checks the about screen's version labels and the update prompt against the test server's version
 * record. The update test changes that record, reruns the app's version check and waits for the
 * flag before clicking, since the check replies asynchronously.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;

import com.jalvelor.activity.AboutCxActivity;
import com.jalvelor.activity.R;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.SoftUpdateDatator;

/** J104 see the app version, J105 check for an update. */
public class AboutJobsTest extends AppTest {

	// J104
	@Test
	public void aboutScreenShowsTheInstalledVersion() {
		AboutCxActivity about = launch(AboutCxActivity.class);
		assertEquals("版本：1.0", text(about, R.id.version_name));
		assertEquals("当前版本：1.0", text(about, R.id.current_version_name));
	}

	// J105
	@Test
	public void updateCheckOffersANewerVersionFromTheServer() throws Exception {
		server.store.data.getJSONObject("version").put("versionCode", "2").put("versionName", "1.1");
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.initializeThings();
		SoftUpdateDatator updates = app.getSoftUpdateDatator();
		// The flag starts false, so waiting for true proves the reply with code 2 has arrived.
		waitFor("version check", updates::getIsNewVersion);
		AboutCxActivity about = launch(AboutCxActivity.class);
		click(about, R.id.check_version);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本,是否更新！", text(prompt.getWindow().getDecorView(), R.id.hint_txt));
		prompt.findViewById(R.id.positive_btn).performClick();
		assertEquals(Intent.ACTION_VIEW, started(about).getAction());

		// Back to 1, which is not above the installed code, so the same checker must turn its flag
		// back to false.
		server.store.data.getJSONObject("version").put("versionCode", "1");
		updates.checkVersion();
		waitFor("version check", () -> !updates.getIsNewVersion());
		click(about, R.id.check_version);
		assertEquals("当前已经是最新版本！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.hint_txt));
	}
}
