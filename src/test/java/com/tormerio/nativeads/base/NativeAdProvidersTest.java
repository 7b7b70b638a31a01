/*
 * Runs one ad of each provider through load, bind and tap via the shared NativeAdTestBase helpers.
 * Each test checks three things: the listener calls recorded in events, the ad's state, and text
 * fields that echo the ids passed in. The APPLOVIN tests start a local ad server and write its URL
 * into the config before loading. The last test gives every provider empty ids and checks that
 * each load fails with its provider's own code.
 */
package com.tormerio.nativeads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.applovin.adserver.ApplovinAdServer;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdOptions;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdProvider;
import com.tormerio.nativeads.base.api.NativeAdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;

/**
 * One load, bind and tap per provider against its stand-in; empty ids fail through each SDK.
 */
public class NativeAdProvidersTest extends NativeAdTestBase {

    @Test
    public void admobLoadsBindsAndReportsClick() throws Exception {
        // The id passed in comes back inside the ad's body text.
        BaseNativeAd ad = load(AdProvider.ADMOB, new AdOptions(true, false), "unit-7");
        assertEquals("[loaded]", events.toString());
        assertEquals(BaseNativeAd.AdState.LIVING, ad.state);
        assertEquals("Ad unit unit-7", ad.getBody());
        // The tap on the bound view reaches the listener as a clicked event.
        bindAndTap(ad);
        assertEquals("[loaded, clicked]", events.toString());
    }

    @Test
    public void facebookLoadsBindsAndReportsClick() throws Exception {
        BaseNativeAd ad = load(AdProvider.FACEBOOK, new AdOptions(true, false), "fb-9");
        assertEquals(BaseNativeAd.AdState.LIVING, ad.state);
        assertEquals("Placement fb-9", ad.getTitle());
        bindAndTap(ad);
        assertEquals("[loaded, clicked]", events.toString());
    }

    @Test
    public void applovinLoadsFromServerCachesMediaAndOpensClickUrl() throws Exception {
        // A local server is started and its ad URL written into the config's applovin entry, so
        // the request goes there.
        server = ApplovinAdServer.start();
        config("{\"applovin\": {\"url\": \"" + server.getAdUrl() + "\"}}");
        // With both option flags on, the icon and image are stored as files whose URIs the ad
        // returns.
        BaseNativeAd ad = load(AdProvider.APPLOVIN, new AdOptions(true, true), "key-3");
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.getTitle().startsWith("SDK key key-3"));
        assertEquals("AppLovin ad for " + activity.getPackageName(), ad.getBody());
        assertEquals("Install", ad.getCallToAction());
        File icon = new File(URI.create(ad.getIconFileUri()));
        File image = new File(URI.create(ad.getImageFileUri()));
        assertTrue(icon.length() > 0 && image.length() > 0);
        bindAndTap(ad);
        // The tap opens an ACTION_VIEW intent whose URL carries the SDK key.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("/click?sdk_key=key-3"));

        ad.destroy();
        // The files can disappear only after destroy returns, so the test polls until both are
        // gone.
        until(() -> !icon.exists() && !image.exists());
        assertFalse(icon.exists() || image.exists());
    }

    @Test
    public void leadboltLoadsAndBinds() throws Exception {
        BaseNativeAd ad = load(AdProvider.LEADBOLT, new AdOptions(true, false), "lb-key");
        assertEquals("[loaded]", events.toString());
        assertEquals(BaseNativeAd.AdState.LIVING, ad.state);
        assertEquals("App key lb-key, 1200x627", ad.getTitle());
        bindAndTap(ad);
        // For this provider the tap adds no clicked event.
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void pubnativeLoadsAndBinds() throws Exception {
        BaseNativeAd ad = load(AdProvider.PUBNATIVE, new AdOptions(true, false), "pn-token");
        assertEquals("[loaded]", events.toString());
        assertEquals(BaseNativeAd.AdState.LIVING, ad.state);
        assertEquals("App token pn-token", ad.getTitle());
        bindAndTap(ad);
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void startappLoadsAndBinds() throws Exception {
        // This provider takes two ids, both echoed in the title.
        BaseNativeAd ad = load(AdProvider.STARTAPP, new AdOptions(true, false), "dev-1", "app-2");
        assertEquals("[loaded]", events.toString());
        assertEquals(BaseNativeAd.AdState.LIVING, ad.state);
        assertEquals("Developer dev-1, app app-2", ad.getTitle());
        assertEquals("OPEN_MARKET", ad.getCallToAction());
        NativeAdView view = bindAndTap(ad);
        assertEquals("[loaded]", events.toString());
        // Its click shows up only as a log line, counted by startappClicks.
        assertEquals(1, startappClicks());
        ad.unregisterView((NativeAdContainerView) view); // the view is free for other content
        // After unregisterView, a tap on the action view logs no further click.
        tap(view.getAdActionView());
        assertEquals(1, startappClicks());
    }

    private static long startappClicks() {
        // Counts log messages under that tag that begin with "click".
        return ShadowLog.getLogsForTag("StartApp").stream().filter(log -> log.msg.startsWith("click")).count();
    }

    @Test
    public void emptyIdsFailThroughEachSdk() throws Exception {
        // The server and config let the APPLOVIN request reach a real endpoint, so its empty key
        // fails there.
        server = ApplovinAdServer.start();
        config("{\"applovin\": {\"url\": \"" + server.getAdUrl() + "\"}}");
        AdProvider[] providers = {AdProvider.ADMOB, AdProvider.FACEBOOK, AdProvider.APPLOVIN,
                AdProvider.LEADBOLT, AdProvider.PUBNATIVE, AdProvider.STARTAPP};
        for (AdProvider provider : providers) {
            // Two empty ids for every provider, since one provider needs two.
            BaseNativeAd ad = create(provider, new AdOptions(true, false), "", "");
            // loadAd returns true because the request is accepted; the failure arrives later
            // through the listener.
            assertTrue(ad.loadAd());
            // Waits until exactly one more event has been recorded for this provider.
            await(events.size() + 1);
            assertEquals(provider + " state", BaseNativeAd.AdState.BLANK, ad.state);
        }
        // One failure per provider, in the loop's order, each with that provider's code.
        assertEquals("[failed 7, failed 3, failed 6, failed 1, failed 1, failed 1]", events.toString());
    }
}
