/*
 * Loads one native ad from the provider named on the command line inside Robolectric and prints
 * what happened to it. The outer run picks the provider and ids and, for the APPLOVIN provider,
 * starts a local ad server and loads a config pointing at it, stopping the server in a finally
 * block. The inner run creates the ad through NativeAdManager with a listener that appends to
 * events, loads it, binds a successfully loaded ad into a NativeAdView, taps its action button and
 * prints its fields. idleUntil waits on the size of events, so the first entry is the load outcome
 * and a second one a click.
 */
package com.tormerio.nativeads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.adserver.ApplovinAdServer;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.nativeads.base.api.BaseNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdListener;
import com.tormerio.nativeads.base.api.NativeAdManager;
import com.tormerio.nativeads.base.api.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Example of the native-ads library, run by Robolectric (not part of the test run):
 * <pre>mvn -q test -Dtest=NativeAdsExample -Dprovider=APPLOVIN</pre>
 * For the provider named (ADMOB, FACEBOOK, APPLOVIN, LEADBOLT, PUBNATIVE, STARTAPP) it creates one
 * ad through NativeAdManager, loads it, binds it into a NativeAdView on screen, taps its action
 * button and prints its fields. -Dids=a,b replaces the example ids (an empty id shows a failed
 * load; STARTAPP takes two, -Dids=,). For APPLOVIN it starts the stand-in ad server and points the config at it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {
    /**
     * Listener callbacks in arrival order; idleUntil waits on how many there are.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Case-insensitive, but a name that is no provider makes valueOf throw and ends the run
        // before anything starts.
        BaseNativeAd.AdProvider provider = BaseNativeAd.AdProvider.valueOf(
                System.getProperty("provider", "APPLOVIN").trim().toUpperCase(Locale.US));
        // STARTAPP gets two comma-separated ids; other providers get one built from the name, so
        // ADMOB gives "example-admob-id".
        String ids = System.getProperty("ids", provider == BaseNativeAd.AdProvider.STARTAPP
                ? "example-dev-id,example-app-id" : "example-" + provider.name().toLowerCase(Locale.US) + "-id");
        ApplovinAdServer server = null;
        if (provider == BaseNativeAd.AdProvider.APPLOVIN) {
            server = ApplovinAdServer.start();
            // The config is loaded before any ad is created, so the provider reads the local
            // server's URL.
            HSConfig.load(new ByteArrayInputStream(("{\"nativeAdsBase\": {\"applovin\": {\"url\": \""
                    + server.getAdUrl() + "\"}}}").getBytes("UTF-8")));
            System.out.println("stand-in ad server: " + server.getAdUrl());
        }
        try {
            // A limit of -1 keeps empty ids: "," gives two empty ids, and an empty property gives
            // one.
            run(provider, ids.split(",", -1));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void run(BaseNativeAd.AdProvider provider, String[] ids) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("provider: " + provider + ", ids: " + String.join(",", ids));
        BaseNativeAd ad;
        try {
            // A creation failure is printed and the run ends; the caller's finally still stops the
            // server.
            ad = NativeAdManager.getInstance().createNativeAd(activity, provider, 0f, "example",
                    new BaseNativeAd.AdOptions(true, true), ids);
        } catch (NativeAdManager.NativeAdException e) {
            System.out.println("createNativeAd failed: " + e.getMessage());
            return;
        }
        ad.setListener(new NativeAdListener() {
            public void onNativeAdLoadSucceed(BaseNativeAd ad) {
                events.add("loaded");
            }

            public void onNativeAdLoadFailed(BaseNativeAd ad, int code, String message) {
                events.add("load failed, code " + code + ": " + message);
            }

            public void onNativeAdWillExpire(BaseNativeAd ad) {
                events.add("will expire");
            }

            public void onNativeAdExpired(BaseNativeAd ad) {
                events.add("expired");
            }

            public void onNativeAdClicked(BaseNativeAd ad) {
                events.add("clicked");
            }
        });
        // Only the call's return value is printed here; the outcome arrives through the listener.
        System.out.println("loadAd(): " + ad.loadAd());
        // At most 300 rounds of idling the main looper plus a 10 ms sleep, a little over 3 s, for
        // the first event.
        idleUntil(1);
        System.out.println("load result: " + (events.isEmpty() ? "none yet" : events.get(0)));
        // Only an ad that reported a load is bound and tapped.
        if (events.contains("loaded")) {
            Button action = bind(activity, ad);
            tap(activity, action);
            // A provider that never reports clicks leaves events at one entry, so this wait runs
            // its full length.
            idleUntil(2);
            // Shows whether the click started an activity, with its action and data.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("click: " + (events.contains("clicked") ? "reported to the listener"
                    : "not reported (this provider has no click callback)")
                    + (opened == null ? "" : ", opened " + opened.getAction() + " " + opened.getDataString()));
        }
        System.out.println("title: " + ad.getTitle());
        System.out.println("body: " + ad.getBody());
        System.out.println("subtitle: " + ad.getSubtitle());
        System.out.println("call to action: " + ad.getCallToAction());
        System.out.println("icon url: " + ad.getIconUrl());
        System.out.println("image url: " + ad.getImageUrl());
        // Keeps the word after " state = " in the ad's text; when the text has no such part it is
        // printed whole.
        System.out.println("state: " + ad.toString().replaceAll("(?s).* state = (\\w+).*", "$1"));
        System.out.println("events: " + events);
        ad.destroy();
    }

    /** The layout HSNativeAdapter binds, in plain views. */
    private Button bind(Activity activity, BaseNativeAd ad) {
        // Each view is created and registered with its matching NativeAdView setter, and the ad is
        // bound only after all of them are set.
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        box.addView(title);
        TextView body = new TextView(activity);
        body.setText(ad.getBody());
        box.addView(body);
        ImageView icon = new ImageView(activity);
        // The icon is 48 by 48 px and the primary view 300 by 160 px.
        box.addView(icon, 48, 48);
        FrameLayout choice = new FrameLayout(activity);
        box.addView(choice);
        HSNativeAdPrimaryView primary = new HSNativeAdPrimaryView(activity, null);
        box.addView(primary, 300, 160);
        Button action = new Button(activity);
        action.setText(ad.getCallToAction());
        box.addView(action);
        NativeAdView view = NativeAdManager.getInstance().createAdView(activity, box);
        view.setAdTitleView(title);
        view.setAdBodyView(body);
        view.setAdIconView(icon);
        view.setAdChoiceView(choice);
        view.setAdPrimaryView(primary);
        view.setAdActionView(action);
        ad.bindView(activity, view);
        activity.setContentView(view);
        // Runs pending layout, so the button has its size and position before tap reads them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("bound into " + view.getClass().getSimpleName() + " on screen");
        return action;
    }

    /** A finger tap on the middle of the view, through the window. */
    private void tap(Activity activity, View target) {
        int[] xy = new int[2];
        target.getLocationInWindow(xy);
        // The centre of the view in window coordinates: a 120 by 48 button at (0, 200) is tapped
        // at (60, 224).
        float x = xy[0] + target.getWidth() / 2f, y = xy[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Dispatched from the window's root view, so the touch reaches the button through the same
        // hierarchy a real finger would.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        System.out.println("tapped the action button");
    }

    private void idleUntil(int count) throws InterruptedException {
        // Stops once events holds count entries or after 300 rounds, whichever comes first.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
