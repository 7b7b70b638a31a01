package com.tormerio.nativeads.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdOptions;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdProvider;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdListener;
import com.tormerio.nativeads.base.api.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives ads through NativeAdManager as HSNativeAdapter does: create, listen, load, bind, tap. The
 * package is instrumented so that the ads' clock is the main looper's. A fresh manager per test
 * keeps the providers' rate limits apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tormerio.nativeads.base")
public abstract class NativeAdTestBase {
    final List<String> events = new ArrayList<>();
    final NativeAdListener listener = new NativeAdListener() {
        public void onNativeAdLoadSucceed(com.tormerio.nativeads.base.api.BaseNativeAd ad) {
            events.add("loaded");
        }

        public void onNativeAdLoadFailed(com.tormerio.nativeads.base.api.BaseNativeAd ad, int code, String message) {
            events.add("failed " + code);
        }

        public void onNativeAdWillExpire(com.tormerio.nativeads.base.api.BaseNativeAd ad) {
            events.add("willExpire");
        }

        public void onNativeAdExpired(com.tormerio.nativeads.base.api.BaseNativeAd ad) {
            events.add("expired");
        }

        public void onNativeAdClicked(com.tormerio.nativeads.base.api.BaseNativeAd ad) {
            events.add("clicked");
        }
    };
    Activity activity;
    ApplovinAdServer server;
    HttpServer http;
    String base;
    volatile int status = 200;
    volatile String body = "";
    final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Field instance = NativeAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gate.countDown();
        if (server != null) {
            server.stop();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** A server answering every path with status and body (BASE names the server); /slow* waits for the gate. */
    String serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] bytes = body.replace("BASE", base).getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return base;
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void config(String nativeAdsBase) throws Exception {
        HSConfig.load(new ByteArrayInputStream(("{\"nativeAdsBase\": " + nativeAdsBase + "}").getBytes("UTF-8")));
    }

    BaseNativeAd create(AdProvider provider, AdOptions options, String... ids) throws Exception {
        BaseNativeAd ad = (BaseNativeAd) com.tormerio.nativeads.base.api.NativeAdManager.getInstance()
                .createNativeAd(activity, provider, 0f, "test", options, ids);
        ad.setListener(listener);
        return ad;
    }

    BaseNativeAd load(AdProvider provider, AdOptions options, String... ids) throws Exception {
        BaseNativeAd ad = create(provider, options, ids);
        assertTrue(ad.loadAd());
        await(events.size() + 1);
        return ad;
    }

    void await(int count) throws InterruptedException {
        until(() -> events.size() >= count);
    }

    /** Lets the ads' threads run for up to 3 s, the main looper keeping up, until done. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Binds the ad into a small layout on screen and taps its action button. */
    NativeAdView bindAndTap(BaseNativeAd ad) throws Exception {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        box.addView(title);
        ImageView icon = new ImageView(activity);
        box.addView(icon, 48, 48);
        FrameLayout choice = new FrameLayout(activity);
        box.addView(choice);
        HSNativeAdPrimaryView primary = new HSNativeAdPrimaryView(activity, null);
        box.addView(primary, 300, 100);
        Button action = new Button(activity);
        action.setText(ad.getCallToAction());
        box.addView(action);
        NativeAdView view = com.tormerio.nativeads.base.api.NativeAdManager.getInstance().createAdView(activity, box);
        view.setAdTitleView(title);
        view.setAdIconView(icon);
        view.setAdChoiceView(choice);
        view.setAdPrimaryView(primary);
        view.setAdActionView(action);
        ad.bindView(activity, view);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        tap(action);
        return view;
    }

    void tap(View action) {
        int[] xy = new int[2];
        action.getLocationInWindow(xy);
        float x = xy[0] + action.getWidth() / 2f, y = xy[1] + action.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
