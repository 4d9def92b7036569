package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jalvelor.activity.GoodsDetailActivity;
import com.jalvelor.activity.JalveLorActivity;
import com.jalvelor.activity.R;

/** The shop page (商店): J25 browse, J26 open a product, J28 open a category, J29 the two "more" lists. */
public class ShopPageJobsTest extends AppTest {

	private JalveLorActivity open() throws Exception {
		JalveLorActivity a = launch(JalveLorActivity.class);
		waitFor("shop page", () -> a.findViewById(R.id.xc_shop_sort_content).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Follows the product list that `from` started and returns the titles it shows. */
	static List<String> listShown(Activity from) throws Exception {
		ListView list = follow(from).findViewById(R.id.ab_data_list);
		waitFor("product list", () -> !rows(list, R.id.title).isEmpty());
		return rows(list, R.id.title);
	}

	@Test // J25
	public void showsLimitedTimeHotItemsAndCategories() throws Exception {
		JalveLorActivity a = open();
		assertEquals("每日坚果 30袋", text(a, R.id.xc_js_name01));
		assertEquals("¥129.00", text(a, R.id.xc_js_shop_price01));
		assertEquals("五常稻花香大米 5kg", text(a, R.id.xc_js_name02)); // each item once: no later one overwrites the last slot
		assertEquals("竹纤维抽纸 24包", text(a, R.id.xc_hot_name01));
		assertEquals("压榨花生油 5L", text(a, R.id.xc_hot_name02));
		assertEquals("不锈钢保温杯 500ml", text(a, R.id.xc_hot_end_name));
		assertEquals(Arrays.asList("粮油米面", "休闲零食", "日用百货"), Arrays.asList(text(a, R.id.xc_shop_sort01_txt),
				text(a, R.id.xc_shop_sort02_txt), text(a, R.id.xc_shop_sort03_txt)));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.xc_shop_sort04).getVisibility());
	}

	@Test // J26
	public void tappingAnItemOpensItsDetail() throws Exception {
		JalveLorActivity a = open();
		click(a, R.id.xc_hot_item01);
		Activity detail = follow(a);
		assertTrue(detail instanceof GoodsDetailActivity);
		assertEquals("竹纤维抽纸 24包", text(detail, R.id.goods_name));
	}

	@Test // J28
	public void tappingACategoryListsItsProducts() throws Exception {
		JalveLorActivity a = open();
		click(a, R.id.xc_shop_sort01);
		assertEquals(Arrays.asList("五常稻花香大米 5kg", "压榨花生油 5L"), listShown(a));
	}

	@Test // J29 (the slip mended: the "more" buttons used to open the category list)
	public void moreButtonsShowTheirPromotionLists() throws Exception {
		JalveLorActivity a = open();
		click(a, R.id.xc_js_more);
		assertEquals(Arrays.asList("每日坚果 30袋", "五常稻花香大米 5kg", "竹纤维抽纸 24包", "手撕牛肉干"), listShown(a));
		click(a, R.id.xc_hot_more);
		assertEquals(Arrays.asList("竹纤维抽纸 24包", "压榨花生油 5L", "不锈钢保温杯 500ml", "每日坚果 30袋"), listShown(a));
	}

	@Test // J25: a failed or empty first load closes the progress dialog and says so
	public void failedOrEmptyLoadClosesTheDialog() throws Exception {
		offline();
		launch(JalveLorActivity.class);
		loadFailedShown("Connection refused");
		emptyReplies();
		launch(JalveLorActivity.class);
		loadFailedShown("返回数据为空");
	}
}
