/*
 * Draws one coin with a reflection and shadow, and animates a toss. Releasing a tap, or a shake
 * detected by polling accelerometer ranges every 250 ms, calls startFlip. startFlip fills
 * per-frame height, squash and face arrays and starts a Timer. Each FlipTicker tick advances
 * frameIndex and posts a message, and FrameHandler applies it on the thread that built the view by
 * moving the drawables, reflection matrix and shadow, then invalidating. showCoin loads a coin's
 * images from assets and can fade between coins. flipState gates tosses: 0 idle, 1 flipping, 2
 * loading a coin.
 */
package com.ralraria.coinflip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TimingLogger;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CoinView extends View implements SensorListener {

	private final Context context;
	private Drawable backDrawable, shadowDrawable, frontDrawable;

	/**
	 * These static sizes are replaced in the constructor from the screen size, so the most
	 * recently built CoinView sets them for every instance.
	 */
	private static int coinLeft = 75;

	private static int coinTop = 340; // center y of the coin position

	private static int coinHeight = 160;
	private static int coinWidth = 160;
	private static int halfSize = 80;

	private final int screenWidth, screenHeight;
	private static float scale = 1.0f;

	private Matrix matrix = new Matrix();
	/**
	 * flipTimer starts live so the constructor's first showCoin has one to cancel; after that it is
	 * non-null only while a flip runs.
	 */
	private Timer shakeTimer, flipTimer = new Timer();
	private static int coinSize = 160;

	TimingLogger timingLog = new TimingLogger("time", "methodA");

	SharedPreferences.Editor prefsEditor;
	/**
	 * Flip ticker period in ms: 1 by default, 9 from a 790 px screen height, and 4 from 1400 px.
	 */
	private static int refreshInterval = 1;

	private Paint paint = new Paint();
	private int flipState = 0;
	private int settingState = 0;// 0 means not in the setting state
	private Bitmap frontBitmap, backBitmap;

	public int getIsSettingState() {
		return settingState;
	}

	public void setIsSettingState(int isSettingState) {
		settingState = isSettingState;
	}

	private FrameHandler frameHandler;

	/**
	 * Per-frame arrays, each totalFrames long and indexed by frameIndex. They hold the lift above
	 * coinTop, the change to the drawn height, and whether the front face shows.
	 */
	private int[] heightOffsets, sizeOffsets;

	private int stepCount;
	private int totalFrames;
	private float initialAccel = 8.0f, deceleration;

	private boolean[] faceSequence;
	private boolean frontFacing = true, backFacing = false;

	private MediaPlayer startSound, endSound, shuffleSound;

	public CoinView(Context context, int coinIndex, boolean longClickEvent,
			int IsSettingState) {
		super(context);
		this.context = context;

		shadowDrawable = context.getResources().getDrawable(R.drawable.coin_shadow);

		WindowManager windowManager =
		(WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		setKeepScreenOn(true);

		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		if (screenHeight >= 790)
			refreshInterval = 9;
		if (screenHeight >= 1400)
			refreshInterval = 4;

		// The coin is 30% of the screen width, for example 324 px on a 1080 px wide screen.
		coinHeight = (int) (screenWidth * 0.3);
		coinWidth = coinHeight;

		coinSize = coinWidth;
		halfSize = coinSize / 2;
		scale = 1.0f;

		// Example: screenHeight 1920 gives stepCount 384, totalFrames 768 and deceleration 8/384*2
		// ≈ 0.0417. The first arc, i*8 − d*i²/2, then returns to 0 exactly at frame 384 and peaks
		// at frame 192, 768 px up.
		stepCount = screenHeight / 5;
		totalFrames = stepCount * 2;
		deceleration = initialAccel / stepCount * 2;

		paint.setAlpha(150);

		// The coin's vertical center sits at 7/12 of the screen height.
		coinTop = screenHeight * 7 / 12;
		coinLeft = screenWidth / 2 - coinWidth / 2;

		heightOffsets = new int[totalFrames];
		sizeOffsets = new int[totalFrames];
		faceSequence = new boolean[totalFrames];

		maxAccel[2] = 0;
		maxAccel[1] = 0;
		maxAccel[0] = 0;

		prefsEditor = context.getSharedPreferences("com.ralraria.coinflip",
				Context.MODE_PRIVATE).edit();

		// direct 1 swaps at once. Because flipTimer starts non-null, this call also sets the
		// resting shadow and reflection matrix.
		showCoin(coinIndex, 1);
		shadowDrawable.setBounds(coinLeft, coinTop + coinHeight / 2, coinLeft
				+ coinWidth, coinTop + coinHeight * 3 / 2);
		frameHandler = new FrameHandler();

		shakeTimer = new Timer();
		// Polls the accelerometer ranges every 250 ms from the timer thread.
		shakeTimer.schedule(new ShakeDetector(), 0, 250);

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Only a release starts a toss; down and move events are consumed without action.
				case MotionEvent.ACTION_UP:
					startFlip(0);
					break;
				}
				return true;
			}
		});

		startSound = MediaPlayer.create(this.context, R.raw.coinstart);
		endSound = MediaPlayer.create(this.context, R.raw.endcoin_small);
	}

	/**
	 * Each of the three arcs lands on its last frame. The first spans stepCount frames at speed 8,
	 * the second stepCount/2 frames at speed 4, and the third stepCount/4 frames at speed 2, all
	 * under the same deceleration. Frames after the third bounce keep a height offset of 0.
	 */
	private void initFrames() {
		for (int i = 0; i < stepCount; i++) {
			heightOffsets[i] = (int) (i * initialAccel - deceleration * i * i / 2);
		}

		for (int i = stepCount; i < stepCount + stepCount / 2; i++) {
			heightOffsets[i] = (int) ((i - stepCount) * 4.0 - deceleration
					* (i - stepCount) * (i - stepCount) / 2);
		}

		for (int i = stepCount + stepCount / 2; i < stepCount + stepCount / 2
				+ stepCount / 4; i++) {
			heightOffsets[i] = (int) ((i - stepCount - stepCount / 2) * 2.0 - deceleration
					* (i - stepCount - stepCount / 2)
					* (i - stepCount - stepCount / 2) / 2);
		}

		// Each step i fills four frames. Steps where i % 4 is 0 or 3 show frontFacing and the
		// others backFacing, which gives runs of 4, 8, 8 and so on. At i == stepCount/8 the faces
		// are chosen from the parity of System.currentTimeMillis. The face chosen as frontFacing
		// there is the one every frame from stepCount onward shows.
		for (int i = 0; i < (stepCount / 8 * 2); i++) {
			if (i == stepCount / 8) {
				long lTime = System.currentTimeMillis() % 2;
				if (lTime == 1) {
					frontFacing = false;
					backFacing = true;
				} else {
					frontFacing = true;
					backFacing = false;
				}

			}
			for (int j = 0; j < 4; j++) {
				if ((i % 4 == 0) || (i % 4 == 3)) {
					faceSequence[i * 8 / 2 + j] = frontFacing;
				} else {
					faceSequence[i * 8 / 2 + j] = backFacing;
				}
			}
		}

		for (int i = stepCount; i < totalFrames; i++) {
			faceSequence[i] = frontFacing;
		}

		for (int i = 0; i < stepCount / 8; i++) {
			for (int j = 0; j < 8; j++) {
				// The height shrinks by coinSize*sin((j+1)π/8), repeating every 8 frames. Example
				// with coinSize 324: j = 3 gives −324, which is clamped to −145, so the coin is
				// drawn 179 px tall.
				sizeOffsets[i * 8 + j] = (int) -((coinSize) * (Math.sin((j + 1)
						* 2 * Math.PI / 1.0 / 2.0 / 8.0)));

				if (sizeOffsets[i * 8 + j] < -145) {
					sizeOffsets[i * 8 + j] = -145;
				}
			}
		}

		for (int i = stepCount; i < totalFrames; i++) {
			sizeOffsets[i] = 0;
		}

		frameIndex = 0;
	}

	/**
	 * Scales the image to the coin size and mirrors it horizontally. Together with the 180°
	 * rotation in matrix, this gives an upside-down reflection, drawn at alpha 150 below the coin.
	 */
	private Bitmap mirrorBitmap (Bitmap orgBitmap)
	{
		Matrix mirrorMatrix = new Matrix();	
		int w = orgBitmap.getWidth();
		int h = orgBitmap.getHeight();
		float sx = (float) coinWidth / w;
		float sy = (float) coinHeight / h;
		
		mirrorMatrix.preScale(-sx, sy);
		return Bitmap.createBitmap(orgBitmap, 0, 0, w, h, mirrorMatrix, true);
	}
	
	/**
	 * index selects from CoinRegistry.coins. direct 0 fades out and back in, keeping flipState at
	 * 2 until the fade-in ends; any other value swaps immediately. A running flip is stopped and
	 * reset to its resting pose. Any exception, such as a missing asset, is swallowed.
	 */
	public void showCoin(int index, int direct) {
		try {
			CoinRegistry.selectedIndex = index;
			if (flipTimer != null) {
				flipTimer.cancel();
				flipTimer = null;
				if (frameHandler != null)
					frameHandler.removeMessages(0);

				shadowDrawable.setBounds(coinLeft, coinTop + coinHeight / 2,
						coinLeft + coinWidth, coinTop + coinHeight * 3 / 2);

				matrix = new Matrix();
				// Resting reflection: rotated about its own center, then placed just below the
				// coin, which spans coinTop ± coinHeight/2.
				matrix.postRotate(180.0f, halfSize, halfSize);
				matrix.postTranslate(coinLeft, coinTop + coinHeight / 2);
			}

			flipState = 2;
			if (direct == 0) {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				startAnimation(animation);
			}

			Coin coin = CoinRegistry.coins.get(index);
			// Sets which face is shown on frame 0, the frame drawn at rest.
			if ((coin.getFirstFace() == 0))
				faceSequence[0] = true;
			else
				faceSequence[0] = false;

			backDrawable = Drawable.createFromStream(context.getAssets().open(
					coin.getBackAsset()), coin.getBackAsset());
			backDrawable.setBounds(coinLeft, coinTop - coinHeight / 2,
					coinLeft + coinWidth, coinTop + coinHeight / 2);
			frontBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					coin.getFrontAsset()));
			frontBitmap = mirrorBitmap(frontBitmap);
			backBitmap = BitmapFactory.decodeStream(context.getAssets().open(
					coin.getBackAsset()));
			backBitmap = mirrorBitmap(backBitmap);
			frontDrawable = Drawable.createFromStream(context.getAssets().open(
					coin.getFrontAsset()), coin.getFrontAsset());
			frontDrawable.setBounds(coinLeft, coinTop - coinHeight / 2,
					coinLeft + coinWidth, coinTop + coinHeight / 2);
			if (direct == 0) {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(500);
				animation.setFillBefore(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						flipState = 0; // after the animation finished.
					}
				});
				startAnimation(animation);
			} else
				flipState = 0;

			frameIndex = 0;
			invalidate();
		} catch (Exception ex) {
			// nothing to do here
		}
	}

	/**
	 * The view is done: the shake polling and a running toss stop, and the sounds are freed.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		shakeTimer.cancel();
		// Read once into a local because FlipTicker sets flipTimer to null from the timer thread.
		Timer flip = flipTimer;
		if (flip != null)
			flip.cancel();
		startSound.release();
		endSound.release();
		if (shuffleSound != null)
			shuffleSound.release();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The face flag for the current frame picks both the coin drawable and its reflection.
		if (faceSequence[frameIndex]) {
			frontDrawable.draw(canvas);
			canvas.drawBitmap(frontBitmap, matrix, paint);
		} else {
			backDrawable.draw(canvas);
			canvas.drawBitmap(backBitmap, matrix, paint);
		}

		shadowDrawable.draw(canvas);
	}

	/**
	 * Written by the timer thread and read by FrameHandler and onDraw.
	 */
	private int frameIndex = 0;

	private boolean isSoundEnabled() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("checkbox_sound", true);
	}

	private boolean isVibrateEnabled() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("checkbox_vibrate", true);
	}

	/**
	 * type 0 is a tap and needs "checkbox_singeltap", type 2 a shake and needs
	 * "checkbox_flipupward"; both default to true. Synchronized, so a tap and a shake at the same
	 * moment start one toss.
	 */
	public synchronized void startFlip(int type) {

		timingLog.addSplit("A");

		// if the user want to use only the shaking to toss the coin?
		if ((type == 0)) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (!prefs.getBoolean("checkbox_singeltap", true))
				return;
		}

		timingLog.addSplit("B");

		// if the user want to use only the flip up to toss the coin?
		if (type == 2) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (!prefs.getBoolean("checkbox_flipupward", true))
				return;
		}

		timingLog.addSplit("C");
		// A toss starts only while idle and outside the setting state, so taps during a flip or a
		// coin fade are ignored.
		if ((flipState == 0 && settingState == 0)) {
			initFrames();
			frameIndex = 0;
			flipTimer = new Timer();

			timingLog.addSplit("D");
			if (this.isSoundEnabled())
				startSound.start();
			timingLog.addSplit("E");
			// Example: 768 frames at a 4 ms period make a toss of at least about 3 seconds.
			flipTimer.schedule(new FlipTicker(), 0, refreshInterval);

			timingLog.addSplit("F");
			flipState = 1;
		}
	}

	private class FlipTicker extends TimerTask {
		/**
		 * Runs on the timer thread, so all view changes are posted to frameHandler rather than
		 * made here.
		 */
		public void run() {
			frameIndex++;

			Message msg = new Message();
			msg.arg1 = 0;

			// The landing sound plays when the first arc touches down.
			if (frameIndex == stepCount) {
				if (CoinView.this.isSoundEnabled()) {
					endSound.start();
				}
			}

			if (CoinView.this.isVibrateEnabled()) {
				// Vibration pulses fall just after each bounce lands, with arg2 values of 20, 15
				// and 10 passed to CoinFlip.vibrate.
				if ((frameIndex == (stepCount + 1))) {
					msg.arg1 = 2;
					msg.arg2 = 20;
				}

				if ((frameIndex == (stepCount + stepCount / 2 + 1))) {
					msg.arg1 = 2;
					msg.arg2 = 15;

				}
				if ((frameIndex == (stepCount + stepCount / 2 + stepCount / 4 - 2))) {
					msg.arg1 = 2;
					msg.arg2 = 10;

				}
			}

			// The last frame is not posted. The toss ends by clearing the timer and returning
			// flipState to 0, so the next startFlip can run.
			if (frameIndex == (totalFrames - 1)) {
				flipTimer.cancel();
				flipTimer = null;
				flipState = 0;

			} else
				frameHandler.sendMessage(msg);
		}
	}

	/**
	 * arg1 0 draws a frame, 2 draws a frame and vibrates for arg2, and 1 asks for a random coin
	 * swap after a shake.
	 */
	private class FrameHandler extends Handler {
		public void handleMessage(Message msg) {

			if (msg.arg1 == 0 || msg.arg1 == 2) {
				if (faceSequence[frameIndex]) {
					// The coin's center is raised by heightOffsets, and its drawn height is
					// coinHeight + sizeOffsets. Example: coinTop 1120, lift 300 and height 179
					// give top 931 and bottom 1110.
					frontDrawable.setBounds(
							coinLeft,
							coinTop
									- heightOffsets[frameIndex]
									- (coinHeight + sizeOffsets[frameIndex])
									/ 2,
							coinLeft + coinWidth,
							coinTop
									- heightOffsets[frameIndex]
									+ (coinHeight + sizeOffsets[frameIndex])
									/ 2);
				}

				else {

					backDrawable.setBounds(
							coinLeft,
							coinTop
									- heightOffsets[frameIndex]
									- (coinHeight + sizeOffsets[frameIndex])
									/ 2,
							coinLeft + coinWidth,
							coinTop
									- heightOffsets[frameIndex]
									+ (coinHeight + sizeOffsets[frameIndex])
									/ 2);
				}

				matrix = new Matrix();
				matrix.postRotate(180.0f, halfSize, halfSize);

				// The reflection is squashed like the coin and moves down as the coin rises,
				// mirroring it about the resting base line.
				matrix.postScale(scale, (coinHeight + sizeOffsets[frameIndex])
						/ (float) coinSize);
				matrix.postTranslate(coinLeft, coinTop + coinHeight
						+ heightOffsets[frameIndex]
						- (coinHeight + sizeOffsets[frameIndex]) / 2);
				shadowDrawable.setBounds(
						coinLeft,
						coinTop
								+ coinHeight
								+ heightOffsets[frameIndex]
								- (coinHeight + sizeOffsets[frameIndex])
								/ 2,
						coinLeft + coinWidth,
						coinTop
								+ coinHeight
								+ heightOffsets[frameIndex]
								+ (coinHeight + sizeOffsets[frameIndex])
								/ 2);
				invalidate();
			}

			if (msg.arg1 == 1) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Shake-to-change-coin is off unless "checkbox_shake" is set.
				if (!prefs.getBoolean("checkbox_shake", false))
					return;

				if ((flipState == 0 && settingState == 0)) {
					if (CoinView.this.isSoundEnabled()) {
						shuffleSound = MediaPlayer.create(context,
								R.raw.coinshuffle);
						shuffleSound.start();
					}

					Random rand = new Random();
					// Math.abs of the remainder yields an index from 0 to 4.
					showCoin(Math.abs(rand.nextInt() % 5), 0);
					invalidate();
				}
			}

			if (msg.arg1 == 2) {
				((CoinFlip) context).vibrate(msg.arg2);
			}
		}
	}

	private float[] accelValues = new float[3];
	private float[] maxAccel = new float[3];
	private float[] minAccel = new float[3];

	/**
	 * Keeps the running max and min per axis since the last ShakeDetector poll. A min of exactly 0
	 * is treated as unset.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {

				for (int i = 0; i < 3; i++)
					accelValues[i] = values[i];

				for (int i = 0; i < 3; i++) {
					if (accelValues[i] > maxAccel[i])
						maxAccel[i] = accelValues[i];
					if ((accelValues[i] < minAccel[i]) || (minAccel[i] == 0))
						minAccel[i] = accelValues[i];
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	/**
	 * A shake counts when the z range exceeds 20, the x range stays below 10, and the y range
	 * truncates to 3 through 29. The ranges are then reset to the latest reading for the next 250
	 * ms window.
	 */
	private class ShakeDetector extends TimerTask {
		public void run() {
			int shake = 0;
			int xDelta, yDelta, zDelta;

			xDelta = (int) Math.abs(maxAccel[0] - minAccel[0]);
			yDelta = (int) Math.abs(maxAccel[1] - minAccel[1]);
			zDelta = (int) Math.abs(maxAccel[2] - minAccel[2]);

			if ((zDelta > 20) && (xDelta < 10) && (yDelta > 2)
					&& (yDelta < 30))
				shake = 1;

			for (int i = 0; i < 3; i++) {
				maxAccel[i] = accelValues[i];
				minAccel[i] = accelValues[i];
			}

			if (shake != 0) {
				startFlip(2);
				// Asks FrameHandler for a coin swap, which it makes only if no flip started.
				Message msg = new Message();
				msg.arg1 = 1;
				frameHandler.sendMessage(msg);
			}
		}
	}

}
