/*
 * Drives the bank card screens against the in-process shop server. Tests seed card rows into
 * server.store.cards and then open the list through openList, which logs in as the demo member and
 * keeps the controller in list. openForm reaches the add form from that list, so it needs openList
 * to have run first. fill sets every field the form asks for through its pickers and text boxes.
 * The assertions read both the rendered rows and what the server stored. The listing test runs
 * with native graphics so that logo pixels can be compared.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.jalvelor.activity.AddBankCardActivity;
import com.jalvelor.activity.MyBankCardActivity;
import com.jalvelor.activity.R;

/** J99 view my bank cards, J100/J103 add one (card number of 19 digits), J101 delete by long press, J102 pick bank, province, city. */
public class BankCardJobsTest extends AppTest {

	/**
	 * Set only by openList. openForm clicks through it, and the add test pauses and resumes it so
	 * the list shows the new card.
	 */
	private ActivityController<MyBankCardActivity> list;

	/** Opens my bank cards (logged in as the demo member) once `rows` rows show and the list's queue is idle. */
	private ListView openList(int rows) throws Exception {
		logIn("13800000000");
		list = Robolectric.buildActivity(MyBankCardActivity.class).setup();
		ListView v = list.get().findViewById(R.id.bank_card_list);
		// The wait counts laid-out child views. The later adapter count check makes a load that
		// added rows beyond those expected fail here.
		waitFor(rows + " rows", () -> v.getChildCount() == rows);
		queueIdle();
		assertEquals(rows, v.getAdapter().getCount());
		return v;
	}

	private void seed(String id, String uid, String bank, String number) throws Exception {
		// Every seeded card has the demo member's mobile, holder, province and city. Only id, uid,
		// bank and number vary, so uid decides whether the list should show the card.
		server.store.cards.add(new JSONObject().put("id", id).put("uid", uid).put("mobile", "13800000000").put("bank_name", bank)
				.put("opening_bank", "张三").put("prov_name", "广东省").put("city_name", "广州市").put("card_number", number)
				.put("card_name", "演示用户").put("remark", ""));
	}

	private AddBankCardActivity openForm() throws Exception {
		click(list.get(), R.id.add_bank_card);
		// follow returns the activity the click started. The cast holds only if the add button
		// opens AddBankCardActivity.
		return (AddBankCardActivity) follow(list.get());
	}

	/**
	 * The bank, province and city are picked before the text is typed, and the city after its
	 * province, because the city choices follow the province. The number typed is a full 19
	 * digits, the length the form accepts.
	 */
	private static void fill(AddBankCardActivity add, String province, String city) throws Exception {
		pick(add, R.id.choose_bank, "中国银行");
		pick(add, R.id.choose_province, province);
		pick(add, R.id.choose_city, city);
		type(add, R.id.cardholder_name, "张三");
		type(add, R.id.bank_card_num, "6217000000000000001");
	}

	/** The centre pixel of a row's bank logo. */
	private static int logo(View row) {
		// Expects the logo as a BitmapDrawable background. Any other drawable type makes this cast
		// throw ClassCastException.
		Bitmap b = ((BitmapDrawable) row.findViewById(R.id.bank_logo).getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test // J99
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listShowsMyCardsOnceEach() throws Exception {
		// Cards 5 and 6 belong to uid 1 and card 8 to uid 2. openList(2) therefore checks that
		// only the logged-in member's two cards show, each once.
		seed("5", "1", "中国银行", "6217000000000000001");
		seed("6", "1", "建设银行", "6227000000000000002");
		seed("8", "2", "农业银行", "6228000000000000003");
		ListView v = openList(2);
		assertEquals("中国银行 演示用户 6217000000000000001", text(v.getChildAt(0), R.id.bank_name) + " "
				+ text(v.getChildAt(0), R.id.user_name) + " " + text(v.getChildAt(0), R.id.bank_card_num));
		assertEquals("建设银行", text(v.getChildAt(1), R.id.bank_name));
		// Row 1 is 建设银行, so its item background must be that bank's colour, js_bank_bg_color.
		assertEquals(list.get().getColor(R.color.js_bank_bg_color),
				((ColorDrawable) v.getChildAt(1).findViewById(R.id.item_bg).getBackground()).getColor());
		// each logo shows on its row's colour, and the two banks' logos differ
		assertNotEquals(list.get().getColor(R.color.zg_bank_bg_color), logo(v.getChildAt(0)));
		assertNotEquals(list.get().getColor(R.color.js_bank_bg_color), logo(v.getChildAt(1)));
		assertNotEquals(logo(v.getChildAt(0)), logo(v.getChildAt(1)));
	}

	@Test // J100, J103
	public void addedCardIsSavedAndListed() throws Exception {
		ListView v = openList(0);
		AddBankCardActivity add = openForm();
		fill(add, "广东省", "深圳市");
		assertEquals("演示用户", text(add, R.id.user_name));
		assertFalse(add.findViewById(R.id.user_name).isEnabled());
		// An 18-digit number is refused with the 19-digit toast and nothing is stored. The
		// 19-digit retry then saves.
		type(add, R.id.bank_card_num, "621700000000000001");
		click(add, R.id.add_bank_card_btn);
		assertEquals("请填写完整19位银行卡号", toast());
		assertTrue(server.store.cards.isEmpty());
		type(add, R.id.bank_card_num, "6217000000000000001");
		click(add, R.id.add_bank_card_btn);
		// Saving closes the form, so isFinishing marks the point where the card is in the store.
		waitFor("saved", add::isFinishing);
		JSONObject c = server.store.cards.get(0);
		assertEquals("1 中国银行 张三 广东省 深圳市 6217000000000000001 演示用户", c.getString("uid") + " " + c.getString("bank_name") + " "
				+ c.getString("opening_bank") + " " + c.getString("prov_name") + " " + c.getString("city_name") + " "
				+ c.getString("card_number") + " " + c.getString("card_name"));
		// Pausing and resuming the kept list controller is how the return from the form is
		// reproduced. The list must then show one row, not a duplicate.
		list.pause().resume();
		waitFor("listed", () -> v.getChildCount() == 1);
		assertEquals("6217000000000000001", text(v.getChildAt(0), R.id.bank_card_num));
	}

	@Test // J101
	public void longPressDeletesTheCard() throws Exception {
		seed("5", "1", "中国银行", "6217000000000000001");
		ListView v = openList(1);
		// The long press goes to the inner bank_card_item view, not to the row itself.
		v.getChildAt(0).findViewById(R.id.bank_card_item).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除中国银行?", text(d.getWindow().getDecorView(), R.id.hint_txt));
		d.findViewById(R.id.positive_btn).performClick();
		// The removal is read from the adapter count and waited for, since the delete reply
		// arrives asynchronously.
		waitFor("removed", () -> v.getAdapter().getCount() == 0);
		assertEquals("删除成功", toast());
		assertTrue(server.store.cards.isEmpty());
	}

	@Test // J102: no city without a province; a new province drops the old city until one is chosen again
	public void cityFollowsTheChosenProvince() throws Exception {
		openList(0);
		AddBankCardActivity add = openForm();
		// Opening the city picker before any province is chosen gives a list with one entry.
		// Tapping that entry must leave the city text blank.
		click(add, R.id.choose_city);
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		waitFor("empty city list", () -> cities.getChildCount() == 1);
		cities.getChildAt(0).performClick();
		assertEquals("", text(add, R.id.city_txt));
		fill(add, "广东省", "深圳市");
		// Choosing a new province clears the earlier 深圳市. Saving is then refused with 请填写完整 until
		// 杭州市 is picked.
		pick(add, R.id.choose_province, "浙江省");
		assertEquals("", text(add, R.id.city_txt));
		// Clears the toasts already shown, so the check reads only the reply to this tap.
		ShadowToast.reset();
		click(add, R.id.add_bank_card_btn);
		assertEquals("请填写完整", toast());
		pick(add, R.id.choose_city, "杭州市");
		click(add, R.id.add_bank_card_btn);
		waitFor("saved", add::isFinishing);
		assertEquals("浙江省杭州市", server.store.cards.get(0).getString("prov_name") + server.store.cards.get(0).getString("city_name"));
	}
}
