/*
 * Checks the specialty screen against the server's data: its filled slots, opening a product, a
 * local category, and the two "more" lists. open() takes the first special slot becoming visible
 * as the sign that the load has finished. Lists opened from the screen are read through
 * ShopPageJobsTest.listShown, which follows the started activity and waits until its titles
 * appear.
 */
package com.jalvelor;

import static com.jalvelor.ShopPageJobsTest.listShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.app.Activity;
import android.view.View;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SpecialtyActivity;

/** Specialties (特产): J35 browse, J36 open a product, J38 open a local category, J39 "more" lists. */
public class SpecialtyJobsTest extends AppTest {

	private SpecialtyActivity open() throws Exception {
		SpecialtyActivity a = launch(SpecialtyActivity.class);
		// The slot stays hidden until data fills it, so its visibility marks the end of the first
		// load.
		waitFor("specialties", () -> a.findViewById(R.id.special_item01).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test // J35
	public void showsSpecialsHotItemsAndLocalZone() throws Exception {
		SpecialtyActivity a = open();
		assertEquals("云南鲜花饼 10枚", text(a, R.id.special_name01));
		assertEquals("¥29.90", text(a, R.id.special_shop_price01));
		assertEquals("东北黑木耳 250g", text(a, R.id.special_name02)); // each item once: no later one overwrites the last slot
		assertEquals("西湖龙井", text(a, R.id.hot_name01));
		assertEquals("京味糕点礼盒 1kg", text(a, R.id.hot_name02));
		// The same product fills the first hot slot and the first local slot, so the two zones are
		// filled separately.
		assertEquals("西湖龙井", text(a, R.id.local_specialty_name01));
		assertEquals("长白山香菇 500g", text(a, R.id.local_specialty_name04));
		// The local zone fills its numbered slots 01 to 04 and then its end slot.
		assertEquals("新疆若羌红枣 1kg", text(a, R.id.local_specialty_end_name));
		assertEquals(Arrays.asList("名优茶叶", "山珍干货", "地方糕点"), Arrays.asList(text(a, R.id.local_specialty_sort01_txt),
				text(a, R.id.local_specialty_sort02_txt), text(a, R.id.local_specialty_sort03_txt)));
	}

	@Test // J36
	public void tappingAProductOpensItsDetail() throws Exception {
		SpecialtyActivity a = open();
		// The third local slot opens the product shown there, and the detail screen receives that
		// product.
		click(a, R.id.local_specialty_item03);
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("东北黑木耳 250g", text(detail, R.id.goods_name));
	}

	@Test // J38
	public void tappingALocalCategoryListsItsProducts() throws Exception {
		SpecialtyActivity a = open();
		click(a, R.id.local_specialty_sort02);
		assertEquals(Arrays.asList("东北黑木耳 250g", "长白山香菇 500g", "新疆若羌红枣 1kg"), listShown(a));
	}

	@Test // J39
	public void moreButtonsShowTodaysSpecialsAndHotItems() throws Exception {
		SpecialtyActivity a = open();
		// Both "more" taps are made on the same specialty screen, and each list is followed from
		// it in turn.
		click(a, R.id.to_day_special_more);
		assertEquals(Arrays.asList("云南鲜花饼 10枚", "东北黑木耳 250g", "新疆若羌红枣 1kg"), listShown(a));
		click(a, R.id.hot_more);
		assertEquals(Arrays.asList("西湖龙井", "京味糕点礼盒 1kg", "长白山香菇 500g", "云南普洱熟茶饼 357g"), listShown(a));
	}
}
