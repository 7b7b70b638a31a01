/*
 * Builds the coin screen in code: a vertical layout where the coin view takes all the height the
 * banner leaves, and the banner loads once the layout is set. The first coin comes from the
 * "LastCoin" preference, mapped through CoinRegistry.coinId, so the registry must be loaded before
 * the view is built. The coin view gets accelerometer readings only between onResume and onPause.
 * While the coin dialog is open the view is in its setting state; onCoinSelectDismissed ends it
 * and redraws only when coinChanged was set.
 */
package com.ralraria.coinflip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ralraria.ad.BannerAdView;

/**
 * The coin screen: the saved coin (CoinView) above the banner. The menu opens the coin dialog and
 * the settings.
 */
public class CoinFlip extends Activity {

	/** Set by the flat coin list when the user picked another coin. */
	public static boolean coinChanged = false;

	/**
	 * Opaque colour (alpha FF) behind both the coin and the banner.
	 */
	private static final int BACKGROUND = 0xFF7F9BB8;

	private CoinView coinView;
	private BannerAdView bannerAdView;
	private SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills CoinRegistry.coins before coinId looks up the saved id; the fallback "0" and any
		// unknown id both give index 0, the first coin.
		CoinRegistry.load(this);
		String lastCoin = getSharedPreferences("com.ralraria.coinflip",
				Context.MODE_PRIVATE).getString("LastCoin", "0");
		coinView = new CoinView(this, CoinRegistry.coinId(lastCoin), false, 0);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(BACKGROUND);
		// Height 0 with weight 1 gives the coin whatever height the wrap-content banner leaves.
		layout.addView(coinView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		bannerAdView = new BannerAdView(this);
		layout.addView(bannerAdView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		bannerAdView.load();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the sensor is read only while the screen is in
		// front.
		sensorManager.registerListener(coinView,
				SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(coinView);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner before the activity goes, since it was loaded in onCreate.
		bannerAdView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.coinflip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_coins) {
			// The setting state keeps a tap behind the dialog from tossing.
			coinView.setIsSettingState(1);
			CoinSelectDialog dialog = new CoinSelectDialog(this,
					getResources().getDisplayMetrics().widthPixels);
			// Back closes the dialog without hide(), so it ends the setting state here.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					onCoinSelectDismissed(0);
				}
			});
			dialog.show();
			dialog.expandToCurrentCoin();
			return true;
		}
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, Settings.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** direct is CoinView.showCoin's: 0 fades the coin in. */
	public void onCoinSelectDismissed(int direct) {
		// The setting state is cleared even when nothing changed, so taps toss again; coinChanged
		// is reset before redrawing, so a later dismissal without a new pick does not redraw.
		coinView.setIsSettingState(0);
		if (coinChanged) {
			coinChanged = false;
			// Draws the coin at CoinRegistry.selectedIndex with the caller's direction.
			coinView.showCoin(CoinRegistry.selectedIndex, direct);
		}
	}

	/**
	 * Switches the coin with direction 0 and leaves coinChanged and the setting state as they are.
	 */
	public void selectCoin(int index) {
		coinView.showCoin(index, 0);
	}

	public void vibrate(int ms) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
