/*
 * Checks where the splash screen leads and how the intro is left. The first launch routes to the
 * intro and the second launch, in the same test, routes straight to the tabs, so the first launch
 * leaves a first-start flag behind. Pressing back during the delay and destroying the splash must
 * start nothing and leave that flag untouched.
 */
package com.jalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.NewCharacteristicActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.WellcomeActivity;

/** J1 start the app, J2 page through the intro and enter the shop. */
public class StartJobsTest extends AppTest {

	@Test
	public void firstLaunchShowsIntroLaterLaunchesGoStraightToTabs() throws Exception {
		WellcomeActivity splash = launch(WellcomeActivity.class);
		// 2000 ms is enough to let the splash delay expire.
		idleFor(2000);
		assertEquals(NewCharacteristicActivity.class.getName(), started(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Nothing else ran since the first launch, so the route to MainActivity comes from the
		// state that launch left behind.
		WellcomeActivity again = launch(WellcomeActivity.class);
		idleFor(2000);
		assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void backDuringTheWelcomeDelayOpensNothingAfterIt() throws Exception {
		// setup() creates, starts and resumes the splash; back is pressed and the activity is torn
		// down before the delay has run out.
		ActivityController<WellcomeActivity> c = Robolectric.buildActivity(WellcomeActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		idleFor(2000);
		// No intent was issued after the delay, so the back press cancelled the pending start.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// The flag is still set, so the next launch would show the intro again.
		assertTrue(account().isFirstStartUpApp);
	}

	@Test
	public void tappingTheThirdIntroImageEntersTheShop() throws Exception {
		NewCharacteristicActivity intro = launch(NewCharacteristicActivity.class);
		ViewPager pager = findPager(intro.findViewById(R.id.start_carousel_view));
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Activity main = follow(intro);
		assertTrue(main instanceof MainActivity);
		assertTrue(intro.isFinishing());
		waitFor("home tab", () -> main.findViewById(R.id.frament0_list) != null);
		assertTrue(!main.isFinishing());
	}

	/**
	 * Depth-first search for the first ViewPager below v, or null when there is none.
	 */
	private static ViewPager findPager(android.view.View v) {
		if (v instanceof ViewPager) return (ViewPager) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ViewPager p = findPager(g.getChildAt(i));
				if (p != null) return p;
			}
		}
		return null;
	}
}
