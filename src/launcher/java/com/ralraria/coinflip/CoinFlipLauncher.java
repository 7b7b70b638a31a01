/*
 * Drives the coin app inside Robolectric the way a user would and reports what each step did. run
 * installs sound clips that note when they start and an accelerometer, starts CoinFlip, and hands
 * each action to perform; report then prints a line and saves a screenshot. Time moves only
 * through pass, which sleeps in real time, idles the main looper by the same amount, notes new
 * vibrations and redraws the screen bitmap. coinShown reads that bitmap to name the visible coin
 * face, and flipState reads CoinView's private field. While settings is non-null the Settings
 * activity is on top, which tap, shake, banner, toggle, back and draw check; bannerLogsSeen is a
 * cursor into the banner host's log, read by bannerSettled and advanced by bannerLogs.
 */
package com.ralraria.coinflip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralraria.ad.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Starts the coin app under Robolectric and performs the actions in -Dactions (comma separated):
 * tap, shake, menu:TITLE, pick:COIN_ID, toggle:PREFERENCE_KEY, back, wait:MS, restart, banner. After
 * each it prints one line and saves target/screens/NN-action.png; after start, restart and banner
 * the line also gives what the banner host logged (the build is debuggable). Run only by name:
 * mvn -q test -Dtest=CoinFlipLauncher -Dactions=tap,menu:Coins,pick:4,restart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h820dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinFlipLauncher {

	/**
	 * Parallel to SOUND_IDS: entry i is the name recorded when the raw resource SOUND_IDS[i]
	 * starts playing.
	 */
	private static final String[] SOUNDS = { "coinstart", "endcoin_small", "coinshuffle" };
	private static final int[] SOUND_IDS = { R.raw.coinstart, R.raw.endcoin_small, R.raw.coinshuffle };
	/**
	 * Indexed by CoinView's flipState value, so only the values 0 to 2 have names; toss treats 1
	 * as a toss in progress.
	 */
	private static final String[] FLIP_STATES = { "idle", "tossing", "switching coin" };

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Names of the sounds started since the current toss began; toss clears it and reports it.
	 */
	private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Length of each new vibration that pass noticed during the current toss.
	 */
	private final List<Long> vibrations = new ArrayList<Long>();
	private ActivityController<CoinFlip> coinFlip;
	/**
	 * Non-null only between a menu action that opened Settings and the back action that closes it.
	 */
	private ActivityController<Settings> settings;
	private Sensor accelerometer;
	/**
	 * Reused by every draw and rebuilt only when the top window's size changes.
	 */
	private Bitmap screen;
	/**
	 * Numbers the screenshot files in order, starting at 00 for the start line.
	 */
	private int step;
	/**
	 * The vibrator length seen on the last slice of pass; a different value marks a new vibration.
	 */
	private long lastVibration;
	/**
	 * How many banner host log entries earlier lines have already shown; bannerSettled only looks
	 * past it, and bannerLogs moves it to the end.
	 */
	private int bannerLogsSeen;

	@Test
	public void run() throws Exception {
		// What the device gives the app: its sounds play (each start is noted), an accelerometer.
		for (int i = 0; i < SOUNDS.length; i++) {
			// A final copy, so the event lambda records the name of this clip rather than reading
			// the loop index later.
			final String name = SOUNDS[i];
			// A 150 ms clip with an event 1 ms into playback, so each play that starts adds the
			// sound's name to played.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(150, 0);
			info.scheduleEventAtOffset(1, (player, shadow) -> played.add(name));
			// Keyed by the android.resource URI of the raw id, so a player given that URI for this
			// package gets this clip.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + SOUND_IDS[i]), info);
		}
		// Registered with the shadow sensor manager so the app finds an accelerometer to listen
		// to; shake sends its readings to the listeners of this sensor.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// report writes its PNG files here and fails if the folder does not exist.
		new File("target/screens").mkdirs();

		start();
		report("start", "opened on " + coinShown() + " (LastCoin=" + lastCoin() + ")" + bannerLogs());
		// An absent property gives an empty string, so only the start line is printed;
		// "tap,,shake" runs two actions because blank entries are skipped.
		String actions = System.getProperty("actions", "");
		for (String action : actions.split(",")) {
			if (!action.trim().isEmpty())
				report(action.trim(), perform(action.trim()));
		}
	}

	private String perform(String action) throws Exception {
		// Splits at the first colon only: "menu:Coins" gives verb "menu" and arg "Coins",
		// "toggle:a:b" gives arg "a:b", and "back" gives an empty arg.
		int colon = action.indexOf(':');
		String verb = colon < 0 ? action : action.substring(0, colon);
		String arg = colon < 0 ? "" : action.substring(colon + 1);
		switch (verb) {
		case "tap":
			return tap();
		case "shake":
			return shake();
		case "menu":
			return menu(arg);
		case "pick":
			return pick(arg);
		case "toggle":
			return toggle(arg);
		case "back":
			return back();
		case "wait":
			// Digits only, so "-5", "0.5" and an empty arg are refused before parsing.
			if (!arg.matches("\\d+"))
				return "wait needs a number of milliseconds, as wait:500";
			pass(Long.parseLong(arg));
			return "now " + coinShown() + ", " + flipState();
		case "restart":
			// The old activity goes through its full teardown before a new one is built, so the
			// reported LastCoin is what outlived it in the shared preferences.
			coinFlip.pause().stop().destroy();
			start();
			return "opened on " + coinShown() + " (LastCoin=" + lastCoin() + ")" + bannerLogs();
		case "banner":
			return banner();
		default:
			return "unknown action";
		}
	}

	/**
	 * setup takes the activity through create, start and resume; after 100 ms the loop waits up to
	 * 40 more slices of 50 ms, about 2 s, for the banner chain to end.
	 */
	private void start() {
		coinFlip = Robolectric.buildActivity(CoinFlip.class).setup();
		pass(100);
		// The networks answer later: let time pass until the banner host has loaded an item or run out.
		for (int i = 0; i < 40 && !bannerSettled(); i++)
			pass(50);
	}

	private boolean bannerSettled() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HSLog.BannerAdView");
		// Only entries past bannerLogsSeen count, so a load already reported by an earlier line
		// does not end the wait of a later start.
		for (ShadowLog.LogItem log : logs.subList(bannerLogsSeen, logs.size())) {
			// These prefixes are what BannerAdView logs when a banner is added and when its item
			// list is used up.
			if (log.msg.startsWith("banner loaded") || log.msg.startsWith("no banner ad item left"))
				return true;
		}
		return false;
	}

	/** Taps the middle of the banner at the bottom of the coin screen. */
	private String banner() {
		if (settings != null)
			return "the settings screen is open";
		// The first BannerAdView found depth first in the coin screen's window.
		View banner = find(coinFlip.get().getWindow().getDecorView(), BannerAdView.class);
		// BannerAdView adds a child only once an item has loaded, so an empty host means no banner
		// is showing.
		if (banner == null || ((ViewGroup) banner).getChildCount() == 0)
			return "no banner on screen" + bannerLogs();
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// Window position plus half the size: a banner at (0, 770) that is 400 by 50 is tapped at
		// (200, 795).
		at[0] += banner.getWidth() / 2;
		at[1] += banner.getHeight() / 2;
		touch(at);
		// Lets the click's effects, and any log lines they cause, happen before the line is built.
		pass(200);
		return "tapped the banner" + bannerLogs();
	}

	/** What the banner host has logged since the last line. */
	private String bannerLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HSLog.BannerAdView");
		StringBuilder line = new StringBuilder();
		for (; bannerLogsSeen < logs.size(); bannerLogsSeen++)
			line.append(line.length() == 0 ? "; banner host: " : ", ").append(logs.get(bannerLogsSeen).msg);
		return line.length() == 0 ? "; banner host: nothing new" : line.toString();
	}

	private String tap() {
		if (settings != null)
			return "the settings screen is open";
		CoinView view = coinView();
		touch(coinCentre());
		// The key names the setting that toss prints when the tap starts nothing.
		return toss(view, "checkbox_singeltap");
	}

	/** A finger's press and release at that point of the coin screen's window. */
	private void touch(int[] at) {
		// Both events share one down time and the release is stamped 50 ms after the press, so the
		// pair reads as one short tap.
		long time = SystemClock.uptimeMillis();
		Activity activity = coinFlip.get();
		// Dispatched through the activity, so the coordinates are in window space and the touch
		// reaches whatever view lies under them.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	private String shake() {
		if (settings != null)
			return "the settings screen is open";
		CoinView view = coinView();
		// Kept so a shake that switched the coin instead of tossing it can be told apart from one
		// that did nothing.
		int before = CoinRegistry.selectedIndex;
		// An upward flick inside one 250 ms window: z swings by 26, y by 6, x stays still.
		float[][] readings = { { 0.5f, 3f, 14f }, { 0.5f, 9f, -12f }, { 0.5f, 4f, 13f } };
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (float[] values : readings) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(values)
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		// The key names the setting that toss prints when the shake starts nothing.
		String result = toss(view, "checkbox_flipupward");
		// A shake that started no toss but moved the selected coin is reported as a coin change.
		if (result.startsWith("no toss") && CoinRegistry.selectedIndex != before)
			return "no toss; the shake changed the coin to " + coinShown();
		return result;
	}

	/** Lets time pass until a toss has started and ended; describes it. */
	private String toss(CoinView view, String key) {
		// Cleared first, so only the sounds and vibrations of this toss are reported.
		played.clear();
		vibrations.clear();
		long begin = realMillis();
		boolean started = false;
		// Waits up to 40 slices of 20 ms, at least 800 ms, for CoinView to enter the tossing
		// state.
		for (int i = 0; i < 40 && !started; i++) {
			pass(20);
			started = flipState(view) == 1;
		}
		if (!started)
			return "no toss (" + key + "=" + pref(key, true) + ", " + flipState()
					+ (dialog() != null ? ", coin dialog open" : "") + ")";
		// At most 1000 slices of 20 ms, at least 20 s, while the coin is still in the air.
		for (int i = 0; i < 1000 && flipState(view) == 1; i++)
			pass(20);
		// Time for the landing sound and vibration after the state leaves tossing.
		pass(300);
		return String.format(Locale.US, "tossed in %.1f s, landed: %s; sounds %s; vibrations %s ms",
				(realMillis() - begin - 300) / 1000.0, coinShown(), played, vibrations);
	}

	private String menu(String title) {
		Activity activity = coinFlip.get();
		MenuItem found = null;
		for (int i = 0; i < shadowOf(activity).getOptionsMenu().size(); i++) {
			MenuItem item = shadowOf(activity).getOptionsMenu().getItem(i);
			// Matched case-insensitively, so "menu:coins" finds "Coins"; with duplicate titles the
			// last match wins.
			if (item.getTitle().toString().equalsIgnoreCase(title))
				found = item;
		}
		if (found == null)
			return "no menu item '" + title + "'";
		shadowOf(activity).clickMenuItem(found.getItemId());
		pass(200);
		// Reading the next started intent takes it off the queue, so a later action does not see
		// it again.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(Settings.class.getName())) {
			// Mirrors the activity stack: CoinFlip is paused and stopped while Settings, built
			// from the app's own intent, is on top.
			coinFlip.pause().stop();
			settings = Robolectric.buildActivity(Settings.class, next).setup();
			pass(200);
			return "settings opened: " + prefs();
		}
		Dialog dialog = dialog();
		if (dialog == null)
			return "nothing opened";
		ExpandableListView groups = find(dialog.getWindow().getDecorView(), ExpandableListView.class);
		// A showing dialog that holds an ExpandableListView is the grouped coin list; otherwise it
		// is treated as the flat list.
		if (groups != null)
			return "coin dialog (grouped, " + CoinRegistry.groups.keySet() + "), current coin "
					+ CoinRegistry.selectedIndex;
		return "coin dialog (flat list of " + CoinRegistry.coins.size() + "), current coin "
				+ CoinRegistry.selectedIndex;
	}

	private String pick(String id) {
		Dialog dialog = dialog();
		if (dialog == null)
			return "the coin dialog is not open";
		// The coin at the returned index is checked against the requested id, and a mismatch is
		// reported as an unknown coin.
		int index = CoinRegistry.coinId(id);
		if (!CoinRegistry.coins.get(index).getId().equals(id))
			return "no coin '" + id + "' in the coin dialog";
		View decor = dialog.getWindow().getDecorView();
		ExpandableListView groups = find(decor, ExpandableListView.class);
		if (groups != null) {
			int g = 0, c = -1;
			// Walks the groups in the map's iteration order, which is taken to be the dialog's
			// group order: g ends as the group holding the coin and c as its place in that group.
			for (List<Coin> members : CoinRegistry.groups.values()) {
				c = members.indexOf(CoinRegistry.coins.get(index));
				if (c >= 0)
					break;
				g++;
			}
			// A child of a collapsed group has no flat position, so its header is clicked first to
			// expand it.
			if (!groups.isGroupExpanded(g))
				click(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
			click(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
		} else {
			// The flat list follows the finger itself: press and release on the coin's row.
			ListView list = find(decor, ListView.class);
			// Children count from the first visible row and header rows come first: coin 3 with
			// one header and the list scrolled to the top is child 4, so the row must be on
			// screen.
			View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			float y = row.getTop() + row.getHeight() / 2f;
			long time = SystemClock.uptimeMillis();
			// x = 20 presses near the row's left edge, inside the list.
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, y, 0));
		}
		// Time for the dialog to close and the coin view to switch.
		pass(800);
		return "LastCoin=" + lastCoin() + ", dialog " + (dialog.isShowing() ? "open" : "closed")
				+ ", showing " + coinShown();
	}

	/**
	 * setSelection scrolls the row into view and the pause lets layout run, so getChildAt finds it
	 * before the click is performed with the adapter's id.
	 */
	private void click(ListView list, int position) {
		list.setSelection(position);
		pass(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		pass(100);
	}

	private String toggle(String key) {
		if (settings == null)
			return "the settings screen is not open";
		Preference preference = settings.get().findPreference(key);
		if (preference == null)
			return "no setting '" + key + "'";
		ListView list = settings.get().getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Found by identity, so only the very Preference object returned by findPreference is
			// clicked, at its row in the list.
			if (adapter.getItem(i) == preference)
				click(list, i);
		}
		// Read with a default of false, unlike prefs, which defaults most keys to true.
		return key + "=" + pref(key, false);
	}

	private String back() {
		Dialog dialog = dialog();
		if (settings != null) {
			// Settings is torn down and CoinFlip brought back through restart and resume, the
			// order the two activities go through when the top one closes.
			settings.get().onBackPressed();
			settings.pause().stop().destroy();
			settings = null;
			coinFlip.restart().resume();
			pass(200);
			return "settings closed: " + prefs() + "; " + coinShown();
		}
		if (dialog != null) {
			dialog.onBackPressed();
			pass(200);
			return "coin dialog closed, " + coinShown() + ", " + flipState();
		}
		// With no dialog and no settings the back press goes to CoinFlip itself, and the line
		// shows whether that finished it.
		coinFlip.get().onBackPressed();
		return "CoinFlip " + (coinFlip.get().isFinishing() ? "finishing" : "still open");
	}

	/**
	 * Real time passes for the app's timers; the main looper's clock, the vibrator and the display
	 * keep up with it.
	 */
	private void pass(long ms) {
		// Both clocks are read at the start, so each slice can compare real time passed with how
		// far the main looper's clock has moved.
		long realStart = realMillis(), clockStart = SystemClock.uptimeMillis();
		// elapsed is updated after each slice, so any ms of zero or less runs no slice, and a
		// slice can overshoot ms by a few milliseconds.
		for (long elapsed = 0; elapsed < ms; elapsed = realMillis() - realStart) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// How far the emulated uptime lags real elapsed time: starting at 1000, after 12 ms
			// real with uptime at 1005, it idles 7 ms; a negative gap idles nothing.
			long behind = clockStart + realMillis() - realStart - SystemClock.uptimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
			ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
			// Each vibration's length is kept until the next one; the landings' lengths differ.
			if (vibrator.getMilliseconds() != lastVibration)
				vibrations.add(vibrator.getMilliseconds());
			lastVibration = vibrator.getMilliseconds();
			// Redrawn every slice, so the bitmap follows the display and coinShown sees the latest
			// frame.
			draw();
		}
	}

	/** The machine's clock: Robolectric's clock moves only when the launcher moves it. */
	private static long realMillis() {
		return Instant.now().toEpochMilli();
	}

	/** Draws what the display shows: the top activity's window, and the dialog over it. */
	private void draw() {
		// While Settings is open, only its window is drawn.
		Activity top = settings != null ? settings.get() : coinFlip.get();
		View decor = top.getWindow().getDecorView();
		// A window that has not been laid out yet has width 0; the previous bitmap is kept.
		if (decor.getWidth() == 0)
			return;
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight())
			screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// Black first, so areas the window leaves unpainted do not show the last frame.
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		Dialog dialog = settings == null ? dialog() : null;
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// A translucent black wash over the activity, then the dialog's window centred on it:
			// a 300 px wide dialog on a 400 px screen is shifted 50 px right.
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
					(screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
	}

	private void report(String action, String line) throws Exception {
		draw();
		// Two-digit step plus the action with each run of other characters made one underscore:
		// step 3 "menu:Coins" becomes 03-menu_Coins.png.
		String name = String.format(Locale.US, "target/screens/%02d-%s.png", step++,
				action.replaceAll("[^A-Za-z0-9_]+", "_"));
		try (FileOutputStream out = new FileOutputStream(name)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[coinflip] " + action + ": " + line + "  -> " + name);
	}

	private Dialog dialog() {
		// Only the most recently created dialog is checked, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private CoinView coinView() {
		return find(coinFlip.get().getWindow().getDecorView(), CoinView.class);
	}

	/**
	 * Depth first, children in order, and the root itself is tested first; null when no view in
	 * the tree has the type.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Where CoinView puts the resting coin's centre, in window coordinates. */
	private int[] coinCentre() {
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		int[] at = new int[2];
		coinView().getLocationInWindow(at);
		at[0] += metrics.widthPixels / 2;
		at[1] += metrics.heightPixels * 7 / 12;
		return at;
	}

	private static int flipState(CoinView view) {
		// Reads CoinView's private int field by reflection, so renaming or retyping that field
		// breaks this launcher.
		return ReflectionHelpers.<Integer>getField(view, "flipState");
	}

	private String flipState() {
		return FLIP_STATES[flipState(coinView())];
	}

	/** Names the coin face at the coin's place on the screen by its colour. */
	private String coinShown() {
		// Draws first, so the sample comes from the current frame rather than the last one pass
		// made.
		draw();
		int[] at = coinCentre();
		int pixel = screen.getPixel(at[0], at[1]);
		String best = "no coin face";
		// A face counts only if its summed RGB difference is under 40, and only a strictly closer
		// face replaces it, so on a tie the earlier coin and the front win.
		int bestDistance = 40;
		for (int i = 0; i < CoinRegistry.coins.size(); i++) {
			Coin coin = CoinRegistry.coins.get(i);
			String[] assets = { coin.getFrontAsset(), coin.getBackAsset() };
			for (int side = 0; side < 2; side++) {
				int face = centreColour(assets[side]);
				// Face (200, 150, 50) and pixel (190, 160, 55) differ by 10 + 10 + 5 = 25, under
				// 40, so that face is named.
				int distance = Math.abs(Color.red(face) - Color.red(pixel))
						+ Math.abs(Color.green(face) - Color.green(pixel))
						+ Math.abs(Color.blue(face) - Color.blue(pixel));
				if (distance < bestDistance) {
					bestDistance = distance;
					best = "coin " + coin.getId() + " " + coin.getName() + " " + (side == 0 ? "front" : "back") + " up";
				}
			}
		}
		return best;
	}

	private int centreColour(String asset) {
		try (InputStream in = app.getAssets().open(asset)) {
			Bitmap face = BitmapFactory.decodeStream(in);
			// One pixel from the middle of the face image stands for the whole face; each call
			// decodes the asset again.
			return face.getPixel(face.getWidth() / 2, face.getHeight() / 2);
		} catch (Exception e) {
			// Any failure to open or decode the asset ends the run.
			throw new RuntimeException(e);
		}
	}

	private String lastCoin() {
		// "(none)" when the app has not stored a LastCoin yet.
		return app.getSharedPreferences("com.ralraria.coinflip", Context.MODE_PRIVATE).getString("LastCoin", "(none)");
	}

	private boolean pref(String key, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, def);
	}

	private String prefs() {
		// Unset keys read as true except checkbox_shake, which reads as false.
		return "sound=" + pref("checkbox_sound", true) + " vibrate=" + pref("checkbox_vibrate", true)
				+ " singeltap=" + pref("checkbox_singeltap", true) + " flipupward="
				+ pref("checkbox_flipupward", true) + " shake=" + pref("checkbox_shake", false);
	}
}
