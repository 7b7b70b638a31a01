/*
 * Checks the private rules behind the coin screen, reaching into it by reflection. initFrames is
 * run directly to inspect the height, squash and face arrays of one toss. The private shake
 * detector is built and run by hand against chosen sensor readings after the view's own timer is
 * stopped. The coin picker is opened as a single flat list and touched row by row to check which
 * row is marked and what is saved. Each test starts a fresh activity after install.
 */
package com.ralraria.coinflip;

import static com.ralraria.coinflip.CoinHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The rules the jobs rest on: the toss frames, the shake thresholds, the coin list's touch rows. */
@RunWith(RobolectricTestRunner.class)
public class CoinRulesTest {

	@Before
	public void setUp() {
		install();
	}

	/**
	 * Largest of values[from..to), starting from 0, so an empty range or one with only negatives
	 * gives 0.
	 */
	private static int highest(int[] values, int from, int to) {
		int max = 0;
		for (int i = from; i < to; i++)
			max = Math.max(max, values[i]);
		return max;
	}

	@Test
	@Config(qualifiers = "w600dp-h780dp-mdpi") // coins 180 px wide, so the squash is clamped
	public void initFramesBuildsThreeShrinkingBouncesAndASpinEndingOnTheResult() {
		CoinView view = coinView(start());
		// initFrames is private and called directly, so the arrays are filled without a toss
		// running.
		ReflectionHelpers.callInstanceMethod(view, "initFrames");
		int s = ReflectionHelpers.<Integer>getField(view, "stepCount");
		int[] height = ReflectionHelpers.getField(view, "heightOffsets");
		int[] squash = ReflectionHelpers.getField(view, "sizeOffsets");
		boolean[] face = ReflectionHelpers.getField(view, "faceSequence");
		boolean result = ReflectionHelpers.getField(view, "frontFacing");
		assertEquals(156, s);

		// With s = 156, the first arc peaks near 312 at frame 78 and lands at 0 on frame 156. The
		// second arc peaks near 78 in frames 156..233, the third near 19 in 234..272, and frames
		// 273..311 stay at 0.
		assertEquals(2 * s, height[s / 2], 1);
		assertEquals(0, height[s]);
		assertEquals(s / 2, highest(height, s, s + s / 2), 1);
		assertEquals(s / 8, highest(height, s + s / 2, s + s / 2 + s / 4), 1);
		assertEquals(0, highest(height, s + s / 2 + s / 4, 2 * s));

		// squash[0] is -(180 * sin(π/8)), about -68.9, which the cast makes -68; by frame 7 the
		// squash is back to 0 and it stays 0 through the second half.
		assertEquals((int) -(180 * Math.sin(Math.PI / 8)), squash[0]);
		assertEquals(-145, squash[3]); // -180 clamped
		assertEquals(0, squash[7]);
		for (int i = s; i < 2 * s; i++)
			assertEquals(0, squash[i]);

		// After the pick, 4-frame blocks go result, other, other, result; from landing on, result.
		for (int i = s / 8 * 4; i < s / 8 * 8; i++)
			assertEquals(i / 4 % 4 == 0 || i / 4 % 4 == 3 ? result : !result, face[i]);
		// In the block check above, s / 8 = 19, so frames 76..151 are checked. Frame 76 is block
		// 19, 19 % 4 = 3, so it shows the result; frame 84 is block 21, 21 % 4 = 1, so it shows
		// the other side. From frame 156 every frame shows the result.
		for (int i = s; i < 2 * s; i++)
			assertEquals(result, face[i]);
	}

	@Test
	public void shakeDetectorNeedsZOver20XUnder10AndYBetween2And30() throws Exception {
		CoinView view = coinView(start());
		((Timer) ReflectionHelpers.getField(view, "shakeTimer")).cancel();
		// The view's own shake timer is stopped first, so only the detector runs made here close a
		// window. The detector is a private inner class, so its constructor takes the CoinView as
		// its outer instance.
		Constructor<?> detector = Class.forName(CoinView.class.getName() + "$ShakeDetector")
				.getDeclaredConstructor(CoinView.class);
		detector.setAccessible(true);
		// x, y and z ranges within one window, and whether they toss
		float[][] cases = { { 9, 3, 21, 1 }, { 9, 3, 20.9f, 0 }, { 10, 3, 21, 0 }, { 9, 2, 21, 0 },
				{ 9, 29, 21, 1 }, { 9, 30, 21, 0 } };
		// Each case opens a window at (1, 1, 1), stops any toss, then sends a reading moved by the
		// case's ranges and closes the window. For { 9, 3, 21 }, x moves 9 < 10, y moves 3, inside
		// 2..30, and z moves 21 > 20, so the coin tosses. Each other case moves one bound, showing
		// the bounds are exclusive: y 29 tosses, y 30 does not.
		for (float[] c : cases) {
			// Goes through the older callback that takes a sensor constant and raw values.
			view.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 1, 1, 1 });
			((TimerTask) detector.newInstance(view)).run(); // the window now starts at 1, 1, 1
			view.showCoin(0, 1); // stops any toss
			view.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 1 + c[0], 1 + c[1], 1 + c[2] });
			((TimerTask) detector.newInstance(view)).run();
			assertEquals("ranges " + c[0] + ", " + c[1] + ", " + c[2], (int) c[3], flipState(view));
			view.showCoin(0, 1);
		}
	}

	private static float rowCentre(ListView list, int row) {
		View child = list.getChildAt(row);
		return child.getTop() + child.getHeight() / 2f;
	}

	private static void assertChecked(ListView list, int row) {
		// Exactly one visible row has the checked colour; all the others have the unchecked one.
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(i == row ? CoinItemView.CHECKED_COLOR : CoinItemView.UNCHECKED_COLOR,
					((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
	}

	private static ListView openFlatList(CoinFlip activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_coins);
		shadowOf(Looper.getMainLooper()).idle();
		// First ListView found in the most recently shown dialog.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void coinListChecksTheRowUnderTheFingerAndSavesOnlyAnotherCoin() {
		CoinFlip activity = start();
		// The single group is set after start, when the picker is opened; with nothing saved yet,
		// coin 0 is current.
		CoinRegistry.groups = Collections.singletonMap("All", CoinRegistry.coins);

		ListView list = openFlatList(activity);
		// Row 0 is the current coin, so lifting there saves nothing but still closes the dialog.
		touch(list, MotionEvent.ACTION_DOWN, 20, rowCentre(list, 0));
		touch(list, MotionEvent.ACTION_UP, 20, rowCentre(list, 0));
		assertNull(lastCoin()); // the current coin again
		assertFalse(CoinFlip.coinChanged);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		list = openFlatList(activity);
		touch(list, MotionEvent.ACTION_DOWN, 20, rowCentre(list, 1));
		assertChecked(list, 1);
		// Moving the finger moves the check to the row now under it.
		touch(list, MotionEvent.ACTION_MOVE, 20, rowCentre(list, 3));
		assertChecked(list, 3);
		touch(list, MotionEvent.ACTION_MOVE, 20, list.getHeight() + 500); // below the rows
		// Below the last row, the row checked last stays checked.
		assertChecked(list, 3);
		touch(list, MotionEvent.ACTION_UP, 20, list.getHeight() + 500);
		// Lifting below the rows still saves the checked row.
		assertEquals("3", lastCoin());
		assertEquals(3, CoinRegistry.selectedIndex);

		list = openFlatList(activity);
		// 5 px below the bottom of the last visible row.
		float belowRows = list.getChildAt(list.getChildCount() - 1).getBottom() + 5;
		touch(list, MotionEvent.ACTION_DOWN, 20, belowRows);
		touch(list, MotionEvent.ACTION_UP, 20, belowRows);
		// A touch that starts below the rows picks nothing and just closes the dialog.
		assertEquals("3", lastCoin());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void coinListTakesATouchWhileTheCurrentCoinIsOffScreen() {
		// Coin 5 is saved before start, so it is the current coin when the picker opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ralraria.coinflip",
				Context.MODE_PRIVATE).edit().putString("LastCoin", "5").commit();
		CoinFlip activity = start();
		CoinRegistry.groups = Collections.singletonMap("All", CoinRegistry.coins);

		ListView list = openFlatList(activity);
		// On a 320 dp tall screen fewer than six rows are laid out, so coin 5's row has no view.
		assertTrue(list.getChildCount() < 6);
		touch(list, MotionEvent.ACTION_DOWN, 20, rowCentre(list, 1));
		touch(list, MotionEvent.ACTION_UP, 20, rowCentre(list, 1));
		// The touch on a visible row is still taken and saved.
		assertEquals("1", lastCoin());
	}
}
