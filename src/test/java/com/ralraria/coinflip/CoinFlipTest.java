package com.ralraria.coinflip;

import static com.ralraria.coinflip.CoinHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** The coin app's jobs, one test each: start, tap toss, shake toss, picking a coin, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinFlipTest {

	@Before
	public void setUp() {
		install();
	}

	private static long lastVibration() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private static boolean tossEnds(CoinView view) {
		boolean ended = waitFor(() -> flipState(view) == 0, 5000);
		waitFor(() -> false, 100);
		return ended;
	}

	@Test
	public void startOpensOnTheSavedCoin() {
		CoinView first = coinView(start());
		assertEquals(0, CoinRegistry.selectedIndex);
		assertEquals(faceColour(0, true), shownColour(first));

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
		assertEquals(1, flipState(view));
		assertTrue(tossEnds(view));
		assertEquals(Arrays.asList("coinstart", "endcoin_small"), played);
		assertEquals(10, lastVibration()); // the last landing's
		boolean front = ReflectionHelpers.getField(view, "frontFacing");
		assertEquals(faceColour(0, front), shownColour(view));

		settings().edit().putBoolean("checkbox_singeltap", false).commit();
		tap(view);
		assertEquals(0, flipState(view));
	}

	@Test
	public void shakeTossesUnlessFlipUpwardIsOffThenSwapsIfShakeIsOn() {
		CoinView view = coinView(start());
		shake();
		assertTrue(waitFor(() -> played.contains("coinstart"), 2000)); // a toss started
		assertTrue(tossEnds(view));

		settings().edit().putBoolean("checkbox_flipupward", false).commit();
		played.clear();
		shake();
		waitFor(() -> false, 600);
		assertTrue(played.isEmpty()); // neither a toss nor, with checkbox_shake off, a swap

		settings().edit().putBoolean("checkbox_shake", true).commit();
		shake();
		assertTrue(waitFor(() -> !played.isEmpty(), 2000));
		assertEquals(Collections.singletonList("coinshuffle"), played); // a swap, no toss
	}

	@Test
	public void pickingInTheGroupedDialogSavesAndShowsTheCoin() {
		CoinFlip activity = start();
		CoinView view = coinView(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_coins);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(view); // behind the dialog
		assertEquals(0, flipState(view));

		ExpandableListView list = find(dialog.getWindow().getDecorView(), ExpandableListView.class);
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
		CoinRegistry.groups = Collections.singletonMap("All", CoinRegistry.coins);
		shadowOf(activity).clickMenuItem(R.id.menu_coins);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();

		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		View row = list.getChildAt(2);
		touch(list, MotionEvent.ACTION_DOWN, 20, row.getTop() + row.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, 20, row.getTop() + row.getHeight() / 2);
		assertEquals("2", lastCoin());
		assertFalse(dialog.isShowing());
		assertEquals(faceColour(2, true), shownColour(view));
	}

	@Test
	public void settingsTurnedOffTakeEffect() {
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		ListView list = screen.getListView();
		for (String key : new String[] { "checkbox_sound", "checkbox_vibrate" }) {
			Preference preference = screen.findPreference(key);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) == preference)
					clickRow(list, i);
			}
			assertFalse(settings().getBoolean(key, true));
		}

		CoinView view = coinView(start());
		tap(view);
		assertTrue(tossEnds(view));
		assertTrue(played.isEmpty());
		assertEquals(0, lastVibration());
	}
}
