/*
 * Drives TimerActivity through Robolectric by clicking its two buttons and moving the paused main
 * looper's clock with idle. It then reads the four digit fields, the button labels and the lap
 * rows back as plain strings to compare. Each test starts from the activity built in launch, and
 * recreate tears that activity down and calls launch again to check what survives a restart. From
 * the label assertions, button1 acts as START, LAP or RESUME and button2 as STOP or RESET,
 * depending on state.
 */
package com.fentaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;

// TimerActivity is instrumented so that its clock is Robolectric's, which idleFor moves on.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fentaVex")
public class TimerActivityTest {

	private ActivityController<TimerActivity> controller;
	private TimerActivity activity;

	@Before
	public void launch() {
		// Drawing a frame would otherwise move the clock on by itself.
		ShadowChoreographer.setPaused(true);
		// setup takes the activity through create, start and resume and makes it visible, so the
		// views and the refresh loop are live before any step.
		controller = Robolectric.buildActivity(TimerActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Runs the main-looper tasks that fall due within ms and moves the clock on by that much; with
	 * the Choreographer paused, only this moves the timer's time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The fields are hours, minutes, seconds and hundredths, so 1230 ms shows as "00 00 01 23".
	 */
	private String shown() {
		return text(R.id.textView1) + " " + text(R.id.textView2) + " " + text(R.id.textView3) + " "
				+ text(R.id.textView4);
	}

	private String buttons() {
		return text(R.id.button1) + " " + text(R.id.button2);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Builds every row through the adapter, so the result does not depend on which rows the
	 * ListView has laid out; each row gives "number time;".
	 */
	private String laps() {
		ListView list = activity.findViewById(R.id.listView1);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.textView1)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textView2)).getText()).append(';');
		}
		return rows.toString();
	}

	/** The activity is paused and a new one launched, which restores what the old one saved. */
	private void recreate() {
		// The new controller is built without a Bundle, so whatever survives must be kept by the
		// activity outside the instance state.
		controller.pause().stop().destroy();
		launch();
	}

	@Test
	public void launchShowsAStoppedWatchWithFontsAndAdBanner() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("00 00 00 00", shown());
		assertEquals("START RESET", buttons());
		assertEquals("", laps());
		TextView hours = activity.findViewById(R.id.textView1);
		Button start = activity.findViewById(R.id.button1);
		assertEquals(TimerActivity.numberFont, start.getTypeface());
		assertTrue(hours.getTypeface() != null && hours.getTypeface() != TimerActivity.numberFont);

		// The banner must be the root's last child, pinned to the bottom and centred.
		RelativeLayout root = activity.findViewById(R.id.root);
		View ad = root.getChildAt(root.getChildCount() - 1);
		assertTrue(ad instanceof AdView);
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
	}

	@Test
	public void startCountsAndRefreshesEvery50ms() {
		click(R.id.button1);
		assertEquals("LAP STOP", buttons());
		idle(1230);
		assertEquals("00 00 01 23", shown());
		// 49 ms more leaves the display unchanged, and the 50th ms fires the next refresh: 1230 +
		// 50 gives 1.28 s.
		idle(49);
		assertEquals("00 00 01 23", shown());
		idle(1);
		assertEquals("00 00 01 28", shown());
	}

	@Test
	public void lapAddsNumberedRowsWithTheFormattedTime() {
		click(R.id.button1);
		// 3723450 ms is 1 h 2 min 3.45 s; the second lap, 70 s later, reads the total 01:03:13.45,
		// not the split.
		idle(3723450);
		click(R.id.button1);
		idle(70000);
		click(R.id.button1);
		assertEquals("1 01:02:03.45;2 01:03:13.45;", laps());
	}

	@Test
	public void stopKeepsTheBankedTimeAndResumeSkipsThePause() {
		click(R.id.button1);
		idle(3000);
		click(R.id.button2);
		assertEquals("RESUME RESET", buttons());
		// The five stopped seconds do not count, so one more running second after resuming gives 4
		// s.
		idle(5000);
		assertEquals("00 00 03 00", shown());

		click(R.id.button1);
		assertEquals("LAP STOP", buttons());
		idle(1000);
		assertEquals("00 00 04 00", shown());
	}

	@Test
	public void resetClearsTimeAndLapsForGoodAndRenumbers() {
		click(R.id.button2);
		assertEquals("00 00 00 00 START RESET", shown() + " " + buttons());

		click(R.id.button1);
		idle(2000);
		click(R.id.button1);
		click(R.id.button1);
		click(R.id.button2);
		// The 2 s and both laps cleared by the reset must not come back on restart.
		recreate();
		click(R.id.button2);
		assertEquals("00 00 00 00 START RESET", shown() + " " + buttons());
		assertEquals("", laps());

		click(R.id.button1);
		idle(1000);
		click(R.id.button1);
		assertEquals("1 00:00:01.00;", laps());
		// The second lap from before the reset does not come back on restore.
		recreate();
		assertEquals("1 00:00:01.00;", laps());
	}

	@Test
	public void runningWatchCountsTimeAwayAndKeepsLaps() {
		click(R.id.button1);
		idle(1000);
		click(R.id.button1);
		controller.pause();
		// Five seconds paused while running still count: 1 + 5 s plus the 50 ms refresh after
		// resume gives 6.05 s.
		idle(5000);
		controller.resume();
		idle(50);
		assertEquals("00 00 06 05", shown());

		recreate();
		idle(2000);
		assertEquals("00 00 08 05", shown());
		assertEquals("LAP STOP", buttons());
		assertEquals("1 00:00:01.00;", laps());
	}

	@Test
	public void pausedWatchRestoresItsBankedTimeAndLaps() {
		click(R.id.button1);
		idle(2000);
		click(R.id.button1);
		click(R.id.button2);
		// The watch is stopped, so these five seconds are not added to the 2 s that is restored.
		idle(5000);
		recreate();
		assertEquals("00 00 02 00 RESUME RESET", shown() + " " + buttons());
		assertEquals("1 00:00:02.00;", laps());
	}

	/**
	 * Offers a fresh RoboMenu to the activity, checks the item's title, selects it and expects the
	 * next started intent to be ACTION_VIEW on the given uri.
	 */
	private void assertMenuOpens(int item, String title, String uri) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(title, menu.findItem(item).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(item));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	@Test
	public void rateOpensTheAppsMarketPage() {
		assertMenuOpens(R.id.item1, "Rate", "market://details?id=com.fentaVex");
	}

	@Test
	public void moreAppsOpensTheDevelopersMarketSearch() {
		assertMenuOpens(R.id.item2, "More apps", "market://search?q=pub:ExampleDeveloper");
	}
}
