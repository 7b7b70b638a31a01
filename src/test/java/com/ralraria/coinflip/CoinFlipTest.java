/*
 * Drives the coin screen end to end under Robolectric. Each test starts the activity, acts as a
 * user would (tap, shake, menu, dialog rows, settings rows) and checks the outcome through the
 * CoinHost helpers. Those outcomes are the sound names in played, the vibrator shadow's last
 * duration, the private flipState, and the colour drawn at the coin's centre compared with a face
 * asset's centre pixel. Settings are changed through the real settings screen, either before the
 * coin screen starts or between actions.
 */
package com.ralraria.coinflip;

import static com.ralraria.coinflip.CoinHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/** The coin app's jobs, one test each: start, tap toss, shake toss, picking a coin, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinFlipTest {

	@Before
	public void setUp() {
		// Runs before any activity starts, so the sound clips and the accelerometer are registered
		// before the screen looks for them.
		install();
	}

	/**
	 * Duration in ms of the most recent vibration the vibrator shadow saw; the settings test shows
	 * it stays 0 when nothing vibrated.
	 */
	private static long lastVibration() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Polls up to 5 s for the coin to rest, then lets 100 ms more pass, so callers that check
	 * played or lastVibration also see what follows the landing.
	 */
	private static boolean tossEnds(CoinView view) {
		boolean ended = waitFor(() -> flipState(view) == 0, 5000);
		waitFor(() -> false, 100);
		return ended;
	}

	@Test
	public void startOpensOnTheSavedCoin() throws InterruptedException {
		// Snapshot of the live threads, so that after destroy only Timer threads started by this
		// activity are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<CoinFlip> app = Robolectric.buildActivity(CoinFlip.class).setup();
		CoinView first = coinView(app.get());
		assertEquals(0, CoinRegistry.selectedIndex);
		assertEquals(faceColour(0, true), shownColour(first));
		app.pause().stop().destroy(); // the screen's timers end with it
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Each new timer thread gets up to 2 s to finish after the activity is destroyed
			// before the test asserts it has stopped.
			if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}

		// Saving "3" under LastCoin before a second start shows that the coin is read from
		// preferences at startup, not carried over from the first run.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ralraria.coinflip",
				Context.MODE_PRIVATE).edit().putString("LastCoin", "3").commit();
		CoinView next = coinView(start());
		assertEquals(3, CoinRegistry.selectedIndex);
		assertEquals(faceColour(3, true), shownColour(next));
	}

	@Test
	public void tapTossRunsToItsEndUnlessSingleTapIsOff() {
		CoinView view = coinView(start());
		tap(view);
		// The toss starts on the tap itself: flipState is already 1 before any looper time passes.
		assertEquals(1, flipState(view));
		assertTrue(tossEnds(view));
		// Exactly one start sound and one landing sound, in that order.
		assertEquals(Arrays.asList("coinstart", "endcoin_small"), played);
		assertEquals(10, lastVibration()); // the last landing's
		// The landing side is random, so the expected colour comes from frontFacing after the
		// toss.
		boolean front = ReflectionHelpers.getField(view, "frontFacing");
		assertEquals(faceColour(0, front), shownColour(view));

		// With single tap turned off, the same tap leaves the coin resting at state 0.
		toggle("checkbox_singeltap");
		tap(view);
		assertEquals(0, flipState(view));
	}

	@Test
	public void shakeTossesUnlessFlipUpwardIsOffThenSwapsIfShakeIsOn() {
		CoinView view = coinView(start());
		shake();
		// The shake is handled on a timer rather than at once, so the test waits for the start
		// sound instead of reading flipState.
		assertTrue(waitFor(() -> played.contains("coinstart"), 2000)); // a toss started
		assertTrue(tossEnds(view));

		toggle("checkbox_flipupward");
		played.clear();
		shake();
		// 600 ms gives any shake handling time to run before the test checks that nothing played.
		waitFor(() -> false, 600);
		assertTrue(played.isEmpty()); // neither a toss nor, with checkbox_shake off, a swap

		// With shake on, a shake swaps coins; the loop shakes up to 20 times until the index moves
		// off 0, each time waiting for a sound and a resting coin.
		toggle("checkbox_shake");
		// A swap picks one of coins 0..4 at random, so it may land on the shown coin again.
		for (int i = 0; i < 20 && CoinRegistry.selectedIndex == 0; i++) {
			played.clear();
			shake();
			assertTrue(waitFor(() -> !played.isEmpty() && flipState(view) == 0, 3000));
			assertEquals(Collections.singletonList("coinshuffle"), played); // a swap, no toss
		}
		// Fails only if all 20 swaps landed on coin 0 again.
		assertNotEquals(0, CoinRegistry.selectedIndex);
		assertEquals(faceColour(CoinRegistry.selectedIndex, true), shownColour(view));
	}

	@Test
	public void pickingInTheGroupedDialogSavesAndShowsTheCoin() {
		CoinFlip activity = start();
		CoinView view = coinView(activity);
		// The coins menu item opens the picker; idling the main looper lets the dialog show before
		// getLatestDialog is read.
		shadowOf(activity).clickMenuItem(R.id.menu_coins);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(view); // behind the dialog
		// While the picker is open, a tap on the coin starts no toss.
		assertEquals(0, flipState(view));

		ExpandableListView list = find(dialog.getWindow().getDecorView(), ExpandableListView.class);
		// The first click expands group 1 so that its children become rows of the flat list; the
		// second picks that group's child 1, which the assertion shows is coin 4.
		clickRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
		clickRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)));
		assertEquals("4", lastCoin());
		assertFalse(dialog.isShowing());
		assertEquals(faceColour(4, true), shownColour(view));
	}

	@Test
	public void pickingInTheFlatDialogSavesAndShowsTheCoin() {
		CoinFlip activity = start();
		CoinView view = coinView(activity);
		// One group holding every coin makes the picker show a plain ListView instead of the
		// grouped list.
		CoinRegistry.groups = Collections.singletonMap("All", CoinRegistry.coins);
		shadowOf(activity).clickMenuItem(R.id.menu_coins);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();

		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		// getChildAt counts visible rows only, so this is the third row on screen.
		View row = list.getChildAt(2);
		// Raw down and up touches at the row's vertical centre, because the coin list picks the
		// row under the finger.
		touch(list, MotionEvent.ACTION_DOWN, 20, row.getTop() + row.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, 20, row.getTop() + row.getHeight() / 2);
		assertEquals("2", lastCoin());
		assertFalse(dialog.isShowing());
		assertEquals(faceColour(2, true), shownColour(view));
	}

	@Test
	public void settingsTurnedOffTakeEffect() {
		// Both settings are turned off before the screen starts, so they are already saved when it
		// reads them.
		toggle("checkbox_sound");
		toggle("checkbox_vibrate");
		CoinView view = coinView(start());
		tap(view);
		assertTrue(tossEnds(view));
		assertTrue(played.isEmpty());
		assertEquals(0, lastVibration());
	}
}
