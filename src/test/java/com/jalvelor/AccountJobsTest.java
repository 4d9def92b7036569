/*
 * Drives the account info and ID verification screens against the test server and checks both the
 * screens and the member record the server keeps. Each test logs in as the demo member first;
 * pick() walks a photo through the chooser dialog, the camera or gallery, and the crop, feeding
 * each result back to the activity as the system would. review() plays the operator on the server,
 * and later launches show the new status.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jalvelor.activity.AccountInfoActivity;
import com.jalvelor.activity.MyBankCardActivity;
import com.jalvelor.activity.PayPwdInfoActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.UpLoginPwdActivity;
import com.jalvelor.activity.UserIdCardActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import shopserver.Store;

/** J89 account info, J90 to J92 real-name verification. */
public class AccountJobsTest extends AppTest {

	/**
	 * The demo member's live server record, so puts on it change what the app loads next.
	 */
	JSONObject demo() {
		return Store.find(server.store.members, "mobile", "13800000000");
	}

	// J89
	@Test
	public void accountInfoShowsTheMemberAndOpensEachSetting() throws Exception {
		logIn("13800000000");
		AccountInfoActivity a = launch(AccountInfoActivity.class);
		assertEquals("13800000000", text(a, R.id.user_phone));
		assertEquals("演示用户", text(a, R.id.user_name));
		// Parallel arrays: each clicked row must start the screen at the same index.
		int[] ids = { R.id.check_id_card, R.id.up_login_pwd, R.id.up_pay_pwd, R.id.bind_bank_card };
		Class<?>[] screens = { UserIdCardActivity.class, UpLoginPwdActivity.class, PayPwdInfoActivity.class, MyBankCardActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
		}
	}

	// J91 J92
	@Test
	public void idPhotosFromCameraAndGalleryAreSubmittedForReview() throws Exception {
		logIn("13800000000");
		UserIdCardActivity a = launch(UserIdCardActivity.class);
		// Waits until the screen has set up its initial state, male selected, before any input.
		waitFor("record", () -> ((RadioButton) a.findViewById(R.id.male_sex)).isChecked());
		assertEquals("", text(a, R.id.check_status));
		assertEquals("申请认证", text(a, R.id.confirm_btn));
		type(a, R.id.user_name, "张三");
		type(a, R.id.user_id_card, "11010119900101123");
		click(a, R.id.female_sex);
		// No photos are picked yet, so the submit is refused.
		click(a, R.id.confirm_btn);
		assertEquals("请填写完整", toast());

		// Front from the camera, back from the gallery, so both pick paths are covered.
		pick(a, R.id.choose_file01, true);
		pick(a, R.id.choose_file02, false);
		assertTrue(((ImageView) a.findViewById(R.id.positive_img)).getDrawable() != null);
		assertTrue(((ImageView) a.findViewById(R.id.negative_img)).getDrawable() != null);
		click(a, R.id.confirm_btn);
		// The 17-digit number fails the format check; the 18-digit one typed below passes.
		assertEquals("身份证格式不正确", toast());
		type(a, R.id.user_id_card, "110101199001011234");
		click(a, R.id.confirm_btn);
		waitFor("submitted", () -> a.isFinishing() && "提交成功，等待审核".equals(toast()));
		JSONObject m = demo();
		// Submission leaves the record at check 0, under review, with the female choice stored as
		// sex 1.
		assertEquals("0", m.optString("real_name_check"));
		assertEquals("110101199001011234", m.optString("idcard"));
		assertEquals("张三", m.optString("real_name"));
		assertEquals("1", m.optString("sex"));
	}

	// J91 with the front photo picked a second time
	@Test
	public void aPhotoPickedAgainIsSentAloneInPlaceOfTheFirst() throws Exception {
		logIn("13800000000");
		UserIdCardActivity a = launch(UserIdCardActivity.class);
		waitFor("record", () -> ((RadioButton) a.findViewById(R.id.male_sex)).isChecked());
		java.util.Map<String, Integer> sent = new java.util.TreeMap<String, Integer>();
		// Counts the files each side carries in the upload; the TreeMap keeps the keys sorted so
		// toString is stable.
		server.route("site/AppIndentity", q -> {
			for (String side : q.files.keySet()) sent.put(side, q.files.get(side).size());
			return null;
		});
		type(a, R.id.user_name, "张三");
		type(a, R.id.user_id_card, "110101199001011234");
		pick(a, R.id.choose_file01, false);
		pick(a, R.id.choose_file02, false);
		// Front picked a second time, yet the expectation below is still one file per side.
		pick(a, R.id.choose_file01, false);
		click(a, R.id.confirm_btn);
		waitFor("submitted", a::isFinishing);
		assertEquals("{positive=1, reverse=1}", sent.toString());
	}

	/** Picks one side's photo: chooser dialog, camera or gallery, then the crop, each answered as the system would. */
	static void pick(Activity a, int chooser, boolean camera) {
		click(a, chooser);
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.take_pic : R.id.choose_pic).performClick();
		Intent source = started(a);
		// The camera writes to the Uri the app supplied as EXTRA_OUTPUT, so that Uri is the photo;
		// the gallery returns a fixed content Uri.
		Uri photo = camera ? (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/7");
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, source.getAction());
		// The camera reply carries no data intent; the gallery reply holds the picked Uri.
		shadowOf(a).receiveResult(source, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
		Intent crop = started(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must be asked for the same Uri that was picked.
		assertEquals(photo, crop.getData());
		// The cropped image comes back as a 243 by 153 bitmap under the data extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(243, 153, Bitmap.Config.ARGB_8888)));
	}

	// J90 (and J89: a passed check locks the entry)
	@Test
	public void verificationStatusFollowsTheOperatorsReview() throws Exception {
		// Seeds a record already under review (check 0) with both photo URLs.
		demo().put("idcard", "110101199001011234").put("real_name", "张三").put("sex", "1").put("real_name_check", "0")
				.put("positive", "http://www.shop.example/upload/idcard/1_p.jpg").put("reverse", "http://www.shop.example/upload/idcard/1_r.jpg");
		logIn("13800000000");
		UserIdCardActivity a = launch(UserIdCardActivity.class);
		waitFor("under review", () -> "审核中".equals(text(a, R.id.check_status)));
		assertEquals("110101199001011234", text(a, R.id.user_id_card));
		assertEquals("张三", text(a, R.id.user_name));
		// Sex 1 shows as the female option.
		assertTrue(((RadioButton) a.findViewById(R.id.female_sex)).isChecked());
		assertEquals("修改资料", text(a, R.id.confirm_btn));
		waitFor("photo", () -> ((ImageView) a.findViewById(R.id.positive_img)).getDrawable() != null);

		review("2");
		UserIdCardActivity failed = launch(UserIdCardActivity.class);
		waitFor("failed", () -> "审核失败".equals(text(failed, R.id.check_status)));
		// By the time the failed status shows, the local account holds check 2 as well.
		assertEquals(2, account().realNameCheck);

		review("1");
		UserIdCardActivity passed = launch(UserIdCardActivity.class);
		waitFor("passed", () -> "审核通过".equals(text(passed, R.id.check_status)));
		// A passed check hides the submit button and locks the ID field, and the account info
		// entry is disabled.
		assertEquals(View.GONE, passed.findViewById(R.id.confirm_btn).getVisibility());
		assertFalse(passed.findViewById(R.id.user_id_card).isEnabled());
		AccountInfoActivity info = launch(AccountInfoActivity.class);
		assertEquals("实名认证已通过", text(info, R.id.id_card_title));
		assertFalse(info.findViewById(R.id.check_id_card).isEnabled());
	}

	/** The operator's step on the server: admin/review_id passes (1) or fails (2) the member's record. */
	void review(String result) throws Exception {
		// A synchronous POST to the server's review route for member 1.
		String reply = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST,
				server.url() + "/mobile.php?r=admin/review_id&uid=1&result=" + result).readString();
		// Any reply not starting with status 0 fails the test, showing the reply.
		assertTrue(reply, reply.startsWith("{\"status\":0"));
	}
}
