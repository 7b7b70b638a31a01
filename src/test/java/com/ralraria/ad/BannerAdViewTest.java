/*
 * Each test writes bannerAds.adItems into HSConfig, builds a BannerAdView in a Robolectric
 * activity, loads it and idles the main looper until the host holds one child, the banner that
 * loaded. It then checks that child's class, the text it shows, and the messages the host logs
 * under the tag HSLog.BannerAdView. The failure tests list items that fail one after another and
 * end with one that loads.
 */
package com.ralraria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravotra.sdk.Banner;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.inmobi.monetization.IMBanner;
import com.smaato.soma.BannerView;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.api.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Executors;

/**
 * The banner host with each network's adapter: items come from the config, the loaded banner
 * shows, reports are logged, failures hand on to the next item.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private Activity activity;
    /**
     * Kept in a field so a test can destroy the host after show.
     */
    private BannerAdView host;

    @Before
    public void setUp() {
        // Without this HSLogger drops every message, and assertLogged would fail.
        HSLogger.setDebugging(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads the host with these ad items and lets the networks answer. */
    private View show(String... items) throws Exception {
        // The items are joined into one array under bannerAds.adItems, the path the host reads its
        // items from.
        String json = "{\"bannerAds\":{\"adItems\":[" + String.join(",", items) + "]}}";
        // load replaces the config as a whole, so items from an earlier test do not carry over.
        HSConfig.load(new ByteArrayInputStream(json.getBytes("UTF-8")));
        host = new BannerAdView(activity);
        activity.setContentView(host);
        host.load();
        // Up to 1000 rounds of idling plus 5 ms, about five seconds, so work posted from other
        // threads can reach the main looper before a child is expected.
        for (int i = 0; i < 1000 && host.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // No child means every item failed or the wait ran out.
        assertEquals(1, host.getChildCount());
        return host.getChildAt(0);
    }

    /** A finger tap on the middle of the view, through the window as a user gives it. */
    private void tap(View view) {
        // Window coordinates, because the event is dispatched from the decor view, which routes it
        // by position.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view: a view at (0, 1200) sized 320x50 gives (160, 1225).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event 50 ms after the down keeps it a tap rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the tap posted before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLogged(String... messages) {
        // All messages of the tag are joined into one string, and each expected message only needs
        // to be a substring, so "banner failed: DFP" also matches a longer line that adds a
        // reason.
        String logs = ShadowLog.getLogsForTag("HSLog.BannerAdView").toString();
        for (String message : messages) {
            assertTrue(message + " not in " + logs, logs.contains(message));
        }
    }

    /**
     * assertLogged checks only that these are present, not their order.
     */
    private static final String[] CLICK_THROUGH = {"clicked", "presents full screen", "leaves the application", "dismissed full screen"};

    /**
     * reports("DFP", "clicked") gives {"banner clicked: DFP"}, the form of the host's messages.
     */
    private static String[] reports(String type, String... what) {
        String[] messages = new String[what.length];
        for (int i = 0; i < what.length; i++) {
            messages[i] = "banner " + what[i] + ": " + type;
        }
        return messages;
    }

    @Test
    public void dfpBannerShowsAndReportsClickThrough() throws Exception {
        View banner = show("{\"type\":\"DFP\",\"id1\":\"/6783921/Banner_Bottom\"}");
        assertTrue(banner instanceof PublisherAdView);
        // The DFP view is read as a TextView whose text must hold the ad unit id from id1.
        assertTrue(((TextView) banner).getText().toString().contains("/6783921/Banner_Bottom"));
        tap(banner);
        assertLogged(reports("DFP", CLICK_THROUGH));
    }

    @Test
    public void facebookBannerShowsAndReportsClick() throws Exception {
        View banner = show("{\"type\":\"Facebook\",\"id1\":\"1580345112245530_1580357058911002\"}");
        assertTrue(banner instanceof AdView);
        tap(banner);
        // For Facebook, "loaded" is expected, but the full-screen reports are not.
        assertLogged(reports("Facebook", "loaded", "clicked"));
    }

    @Test
    public void facebookNativeBannerShowsInItsStyleAndReportsClick() throws Exception {
        View banner = show("{\"type\":\"FacebookNative\",\"id1\":\"158034_1580357\",\"adStyle\":\"Banner\"}");
        assertTrue(banner instanceof NativeAdView);
        // The Banner style's layout must fill ad_title from the loaded ad.
        TextView title = banner.findViewById(R.id.ad_title);
        assertTrue(title.getText().length() > 0);
        tap(banner);
        assertLogged(reports("FacebookNative", "clicked"));
    }

    @Test
    public void nativeBannerTakesItsIdsFromId1ToId3() throws Exception {
        // With no id1, the native adapter must find its placement id in id2.
        assertTrue(show("{\"type\":\"FacebookNative\",\"id2\":\"158034_1580357\",\"adStyle\":\"Banner\"}") instanceof NativeAdView);
    }

    @Test
    public void inMobiBannerShowsAndReportsClickThrough() throws Exception {
        View banner = show("{\"type\":\"InMobi\",\"id1\":\"4028cb8b2c3a0b45012c8b5b3f2a0041\",\"keywords\":\"coin\"}");
        assertTrue(banner instanceof IMBanner);
        // The banner text must carry the item's keywords, "coin".
        assertTrue(((TextView) banner).getText().toString().contains("slot 15 coin"));
        tap(banner);
        assertLogged(reports("InMobi", CLICK_THROUGH));
    }

    private String millennialText(String item) throws Exception {
        View banner = show(item);
        // The Millennial banner is a container whose first child is a TextView describing the
        // request.
        return ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString();
    }

    @Test
    public void millennialBannerShowsAtPhoneSizeAndReportsClick() throws Exception {
        View banner = show("{\"type\":\"Millennial\",\"id1\":\"203887\"}");
        TextView ad = (TextView) ((ViewGroup) banner).getChildAt(0);
        // With no size qualifiers, the default configuration asks for 320x50.
        assertEquals("Millennial ad 203887 320x50", ad.getText().toString());
        tap(banner);
        assertLogged(reports("Millennial", "clicked", "leaves the application"));
    }

    @Test
    public void nexageItemCarriesItsSiteIdThroughMillennial() throws Exception {
        // The factory sends Nexage items to the Millennial adapter, and id2 must appear as the
        // site id.
        assertEquals("Millennial ad 203888 320x50 site 8a8094", millennialText("{\"type\":\"Nexage\",\"id1\":\"203888\",\"id2\":\"8a8094\"}"));
        // Unloads the first host's banner before the next show sets a new host as content.
        host.destroy();
        // A Millennial item with the same id2 shows no site, so only Nexage items pass id2 on.
        assertFalse(millennialText("{\"type\":\"Millennial\",\"id1\":\"203887\",\"id2\":\"8a8094\"}").contains("site"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void millennialAsksPadLandscapeSizeOnLandscapePads() throws Exception {
        // A 720 dp smallest width in landscape must ask for 728x90.
        assertTrue(millennialText("{\"type\":\"Millennial\",\"id1\":\"203887\"}").contains("728x90"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp-port")
    public void millennialAsksPadPortraitSizeOnPortraitPads() throws Exception {
        // The same smallest width in portrait must ask for 468x60, so the size follows both width
        // and orientation.
        assertTrue(millennialText("{\"type\":\"Millennial\",\"id1\":\"203887\"}").contains("468x60"));
    }

    @Test
    public void smaatoBannerShowsAndReportsLandingPage() throws Exception {
        View banner = show("{\"type\":\"Smaato\",\"id1\":\"1100004531\",\"id2\":\"130054712\"}");
        assertTrue(banner instanceof BannerView);
        tap(banner);
        // For Smaato, "leaves the application" is not expected.
        assertLogged(reports("Smaato", "clicked", "presents full screen", "dismissed full screen"));
    }

    @Test
    public void bravoTraBannerCarriesTheAdvertisingIdAndReportsClick() throws Exception {
        View banner = show("{\"type\":\"BravoTra\",\"id1\":\"c6a1f3b0e2d94c7a\"}");
        assertTrue(banner instanceof Banner);
        // The advertising id is read on a worker thread, because the main thread gets "" (see
        // GetAdvertisingIdTaskTest).
        String id = Executors.newSingleThreadExecutor().submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).get();
        assertFalse(id.isEmpty());
        // The text must hold the id from id1, the size 320x50 and the device's advertising id.
        assertEquals("BravoTra ad c6a1f3b0e2d94c7a 320x50 for " + id, ((TextView) banner).getText().toString());
        tap(banner);
        assertLogged(reports("BravoTra", "clicked"));
    }

    @Test
    public void failedItemsHandOnToTheNext() throws Exception {
        // Empty ids, an unknown type and Smaato's zero ids each fail; only the last Facebook item
        // loads.
        View banner = show("{\"type\":\"DFP\",\"id1\":\"\"}", "{\"type\":\"Bogus\"}",
                "{\"type\":\"Smaato\",\"id1\":\"0\",\"id2\":\"0\"}", "{\"type\":\"InMobi\",\"id1\":\"\"}",
                "{\"type\":\"Millennial\",\"id1\":\"\"}", "{\"type\":\"Facebook\",\"id1\":\"\"}",
                "{\"type\":\"BravoTra\",\"id1\":\"\"}", "{\"type\":\"Facebook\",\"id1\":\"1580345112245530\"}");
        assertTrue(banner instanceof AdView);
        // Each failed item leaves one message; Bogus is logged as an unknown type instead of a
        // failure, because the factory gives no adapter for it.
        assertLogged("banner failed: DFP", "unknown banner ad type: Bogus", "banner failed: Smaato: INVALID_ID:",
                "banner failed: InMobi", "banner failed: Millennial", "banner failed: Facebook", "banner failed: BravoTra");
    }

    @Test
    public void nativeBannerWithoutStyleFails() throws Exception {
        // A FacebookNative item without adStyle fails, and the host moves on to the Facebook item.
        View banner = show("{\"type\":\"FacebookNative\",\"id1\":\"158034_1580357\"}", "{\"type\":\"Facebook\",\"id1\":\"1580345112245530\"}");
        assertTrue(banner instanceof AdView);
        assertLogged("banner failed: FacebookNative: no ad style found.");
    }

    @Test
    public void destroyUnloadsTheBanner() throws Exception {
        View banner = show("{\"type\":\"DFP\",\"id1\":\"/6783921/Banner_Bottom\"}");
        // destroy must remove the banner from the host and detach it.
        host.destroy();
        assertEquals(0, host.getChildCount());
        assertNull(banner.getParent());
        // After destroy, a tap on the host must not log a click.
        tap(host);
        assertFalse(ShadowLog.getLogsForTag("HSLog.BannerAdView").toString().contains("clicked"));
    }
}
