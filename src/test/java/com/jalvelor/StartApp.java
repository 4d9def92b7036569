/*
 * Starts the app as a first-time user and records what the home tab shows, for a person to look
 * at. Native graphics mode and the fixed 360x640dp xhdpi qualifiers let drawing the decor view
 * produce real pixels at a known size. find() and print() both walk the view tree depth first: one
 * to reach a ViewPager without knowing its id, the other to dump visible texts.
 */
package com.jalvelor;

import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.WellcomeActivity;

/**
 * The start (README): runs the shop server replacement, launches WellcomeActivity, goes through the intro screen
 * as a first-time user does (tapping its third image), waits for the home tab to fill, then prints the texts the
 * screen shows and writes target/start.png. Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("shop server replacement on " + server.url());
		Activity splash = launch(WellcomeActivity.class);
		// Moves the clock past the splash delay; StartJobsTest waits the same 2000 ms.
		idleFor(2000);
		Activity intro = follow(splash);
		ViewPager pager = find(intro.getWindow().getDecorView(), ViewPager.class);
		pager.setCurrentItem(2);
		// After moving to the third page, the test clicks the pager's last child and takes it to
		// be that page's image.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		final Activity main = follow(intro);
		assertTrue(main instanceof MainActivity);
		final ListView home = (ListView) main.findViewById(R.id.frament0_list);
		// More than one list row and a banner pager with pages mean that both the list data and
		// the banner data have arrived.
		waitFor("the home tab to fill", () -> home.getAdapter() != null && home.getAdapter().getCount() > 1
				&& find(home, ViewPager.class).getAdapter().getCount() > 0);
		// Lets work still posted to the main looper run before the screen is drawn.
		idleFor(500);
		View screen = main.getWindow().getDecorView();
		print(screen);
		// The bitmap matches the decor view's measured size; for PNG the quality value of 100 is
		// ignored, because the format is lossless.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree, so the walk stops there; only non-empty
	 * texts are printed.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Returns the first match in pre-order, the view itself first, or null; the loop condition
	 * keeps leaf views out of the child loop.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
