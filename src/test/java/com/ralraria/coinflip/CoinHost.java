/*
 * Gives the coin tests a controlled device plus shared actions and probes. install records each
 * sound's start in played and adds an accelerometer, which shake feeds. waitFor lets real time and
 * the paused main looper advance together for the app's timers. The rest of the helpers find
 * views, send touches, click list rows, flip settings through the real settings screen and read
 * results: saved coin, private toss state and drawn colours. install must run before an activity
 * starts, and played is read by the tests after actions.
 */
package com.ralraria.coinflip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the device gives the app in the tests: sounds that note their starts, an accelerometer, time. */
final class CoinHost {

	/**
	 * Names of the sounds that began playing, in order, each added one millisecond into its clip;
	 * install empties it.
	 */
	static final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The sensor made by install that shake sends readings from; each install replaces it.
	 */
	private static Sensor accelerometer;

	static void install() {
		played.clear();
		// Resets the static flag that the coin list sets on a real change, so each test sees only
		// its own changes.
		CoinFlip.coinChanged = false;
		Context app = RuntimeEnvironment.getApplication();
		String[] names = { "coinstart", "endcoin_small", "coinshuffle" };
		int[] ids = { R.raw.coinstart, R.raw.endcoin_small, R.raw.coinshuffle };
		for (int i = 0; i < ids.length; i++) {
			String name = names[i];
			// Each clip lasts 50 ms and is ready without delay, so a toss's sounds end quickly.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(50, 0);
			info.scheduleEventAtOffset(1, (player, shadow) -> played.add(name));
			// Keyed by the android.resource URI of the raw id, so a player opened on that resource
			// gets this clip and its event.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + ids[i]), info);
		}
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added to the sensor manager's shadow so the app finds an accelerometer to listen to.
		shadowOf(sensors()).addSensor(accelerometer);
	}

	static CoinFlip start() {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views are laid out and measurable.
		return Robolectric.buildActivity(CoinFlip.class).setup().get();
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static String lastCoin() {
		// Null until the app has saved a coin.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ralraria.coinflip",
				Context.MODE_PRIVATE).getString("LastCoin", null);
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Depth first in child order: the view itself is tested first, then each child's subtree,
		// and the first match wins, or null if none. The instanceof test in the loop condition
		// makes a leaf loop zero times.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static CoinView coinView(Activity activity) {
		return find(activity.getWindow().getDecorView(), CoinView.class);
	}

	static int flipState(CoinView view) {
		// Private field read by reflection; the tests treat 0 as resting and 1 as tossing.
		return ReflectionHelpers.<Integer>getField(view, "flipState");
	}

	/** Lets real time pass for the app's timers, the main looper keeping up, until done or ms. */
	static boolean waitFor(BooleanSupplier done, long ms) {
		// Each step sleeps 5 ms of real time so timer threads run, then advances the paused main
		// looper by 5 ms so posted work keeps up. With ms = 100 that is at most 20 steps plus one
		// last check; a supplier that is always false turns this into a plain pause.
		for (long waited = 0; waited < ms; waited += 5) {
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers and lambdas need no throws clause.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
		return done.getAsBoolean();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; it goes straight to the view,
		// so only the view and its children see it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(View view) {
		// A down and an up at (10, 10) with no time between them, read as one tap.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
	}

	/** An upward flick within one 250 ms window: z swings by 26, y by 6, x stays still. */
	static void shake() {
		float[][] readings = { { 0.5f, 3f, 14f }, { 0.5f, 9f, -12f }, { 0.5f, 4f, 13f } };
		// Every reading carries timestamp 1 and goes to every listener registered for the sensor.
		for (float[] values : readings)
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(values).setTimestamp(1).build());
	}

	/** Clicks the key's row on the settings screen, as a user turns that setting on or off. */
	static void toggle(String key) {
		// A fresh settings screen on each call; the click saves the change to preferences, so
		// screens started later read it.
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		ListView list = screen.getListView();
		Preference preference = screen.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matched by identity against the preference from findPreference; if the key is
			// absent, nothing is clicked.
			if (list.getAdapter().getItem(i) == preference)
				clickRow(list, i);
		}
	}

	static void clickRow(ListView list, int position) {
		// Scrolls so the row is laid out; the idle lets that layout run before the row is looked
		// up.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts visible rows only, so the position is shifted by the first visible
		// one: position 7 with row 5 at the top is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
		// Runs what the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour drawn at the resting coin's centre. */
	static int shownColour(CoinView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The y is taken from the display height, not the view's: with heightPixels 1200 the
		// sample is at y 700.
		return bitmap.getPixel(view.getWidth() / 2,
				view.getResources().getDisplayMetrics().heightPixels * 7 / 12);
	}

	static int faceColour(int coin, boolean front) {
		// Centre pixel of the chosen face asset; try-with-resources closes the stream, and any
		// failure, such as a missing asset, becomes an unchecked exception.
		Coin c = CoinRegistry.coins.get(coin);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
				.open(front ? c.getFrontAsset() : c.getBackAsset())) {
			Bitmap face = BitmapFactory.decodeStream(in);
			return face.getPixel(face.getWidth() / 2, face.getHeight() / 2);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
