/*
 * Checks the rules around native ads rather than any one provider: rate limits, expiry, time-outs,
 * media caching, creation errors and APPLOVIN parsing. Each test sets its config, and for APPLOVIN
 * usually a response body served locally. It then loads ads and moves time forward with idleFor,
 * reading state and the events list. Rate-limit counts and expiry times come from the config and
 * are read when an ad loads or is created.
 */
package com.tormerio.nativeads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import com.tormerio.nativeads.base.api.BaseNativeAd.AdOptions;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdProvider;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdState;
import com.tormerio.nativeads.base.api.NativeAdManager.NativeAdException;
import com.tormerio.nativeads.base.api.NativeAdView;

import org.junit.Test;

import java.io.File;
import java.net.URI;

/**
 * The rules the ads rest on: rate limit, time-outs, expiry, config, creation errors, AppLovin's
 * response and error handling.
 */
public class NativeAdRulesTest extends NativeAdTestBase {
    /**
     * Both option flags off, for tests that do not care about media.
     */
    final AdOptions noMedia = new AdOptions(false, false);

    @Test
    public void rateLimiterIsSharedByAProvidersAdsAndSlidesOverAMinute() throws Exception {
        // With a cap of 2, loads at 0 s and 30 s pass and a third is refused and stays BLANK. At
        // 61 s the load from 0 s is over a minute old, so the refused ad gets through, but 30 s
        // and 61 s still fill the window, so the next load is refused.
        config("{\"frequencyCap\": {\"leadbolt\": 2}}");
        assertTrue(create(AdProvider.LEADBOLT, noMedia, "k").loadAd());
        idleFor(30);
        assertTrue(create(AdProvider.LEADBOLT, noMedia, "k").loadAd());
        BaseNativeAd refused = create(AdProvider.LEADBOLT, noMedia, "k");
        assertFalse(refused.loadAd());
        assertEquals(AdState.BLANK, refused.state);
        idleFor(31);
        assertTrue(refused.loadAd());
        assertFalse(create(AdProvider.LEADBOLT, noMedia, "k").loadAd());
    }

    @Test
    public void capsAndExpiryComeFromConfigAndFollowItsChanges() throws Exception {
        // Config keys match providers whatever their case, and expireTime in seconds becomes
        // liveTime in ms: 600 gives 600000.
        config("{\"frequencyCap\": {\"ADMOB\": 1}, \"expireTime\": {\"admob\": 600}}");
        BaseNativeAd first = create(AdProvider.ADMOB, noMedia, "u");
        BaseNativeAd second = create(AdProvider.ADMOB, noMedia, "u");
        assertEquals(600000, first.liveTime);
        assertTrue(first.loadAd());
        assertFalse(second.loadAd());
        // The new cap of 2 applies to the ad made earlier, while liveTime is fixed when an ad is
        // created.
        config("{\"frequencyCap\": {\"Admob\": 2}, \"expireTime\": {\"Admob\": 120}}");
        assertTrue(second.loadAd());
        assertEquals(120000, create(AdProvider.ADMOB, noMedia, "u").liveTime);
    }

    @Test
    public void liveAdWarnsHundredSecondsBeforeItExpires() throws Exception {
        config("{\"expireTime\": {\"facebook\": 300}}");
        BaseNativeAd ad = load(AdProvider.FACEBOOK, noMedia, "fb");
        // With 300 s to live, the warning comes at 200 s, so nothing is reported at 199.
        idleFor(199);
        assertEquals("[loaded]", events.toString());
        idleFor(1);
        assertEquals(AdState.WILL_EXPIRE, ad.state);
        assertFalse(ad.isExpired());
        idleFor(100);
        assertTrue(ad.isExpired());
        assertEquals("[loaded, willExpire, expired]", events.toString());
        // Setting a listener on an already expired ad reports expired again at once.
        ad.setListener(listener);
        assertEquals("[loaded, willExpire, expired, expired]", events.toString());
    }

    @Test
    public void unansweredRequestTimesOutAfterAMinute() throws Exception {
        // The /slow path does not answer within the minute.
        config("{\"applovin\": {\"url\": \"" + serve() + "/slow\"}}");
        BaseNativeAd ad = create(AdProvider.APPLOVIN, noMedia, "k");
        assertTrue(ad.loadAd());
        idleFor(59);
        assertEquals(AdState.AD_REQUESTING, ad.state);
        // At 60 s the request fails with code 8 and the ad returns to BLANK.
        idleFor(1);
        assertEquals(AdState.BLANK, ad.state);
        assertEquals("[failed 8]", events.toString());
    }

    @Test
    public void slowMediaDownloadGoesLiveWhenTheWatchdogFires() throws Exception {
        body = "<Ads><Ad><Image type=\"icon\">BASE/slow.png</Image><Text type=\"headline\">H</Text></Ad></Ads>";
        config("{\"applovin\": {\"url\": \"" + serve() + "/ad\"}, \"expireTime\": {\"applovin\": 300}}");
        BaseNativeAd ad = create(AdProvider.APPLOVIN, new AdOptions(true, false), "k");
        BaseNativeAd dropped = create(AdProvider.APPLOVIN, new AdOptions(true, false), "k");
        assertTrue(ad.loadAd());
        assertTrue(dropped.loadAd());
        // Both ads reach PRE_CACHING while their icon downloads are held back by gate.
        until(() -> ad.state == AdState.PRE_CACHING && dropped.state == AdState.PRE_CACHING);
        dropped.destroy();
        // The watchdog fires at 60 s and makes only the undestroyed ad live, without its icon.
        idleFor(59);
        assertEquals(AdState.PRE_CACHING, ad.state);
        idleFor(1);
        assertEquals(AdState.LIVING, ad.state);
        assertEquals(AdState.PRE_CACHING, dropped.state); // destroyed, so not made live
        assertEquals("[loaded]", events.toString());
        assertNull(ad.getIconFileUri());

        gate.countDown(); // the downloads finish late
        // Both late downloads complete and set an icon URI.
        until(() -> ad.getIconFileUri() != null && dropped.getIconFileUri() != null);
        assertTrue(new File(URI.create(ad.getIconFileUri())).exists());
        File late = new File(URI.create(dropped.getIconFileUri()));
        // The destroyed ad's late file is deleted.
        until(() -> !late.exists());
        assertFalse(late.exists());
        assertEquals(AdState.PRE_CACHING, dropped.state);
        // 300 s after going live, one warning and one expiry, both from the live ad only.
        idleFor(300);
        assertEquals("[loaded, willExpire, expired]", events.toString()); // reported once
    }

    @Test
    public void mediaFolderFailureFailsTheLoadForGood() throws Exception {
        assertTrue(new File(activity.getCacheDir(), "native_ad_media").createNewFile()); // no folder can be made
        body = "<Ads><Ad><Image type=\"icon\">BASE/icon.png</Image></Ad></Ads>";
        config("{\"applovin\": {\"url\": \"" + serve() + "/ad\"}}");
        BaseNativeAd ad = load(AdProvider.APPLOVIN, new AdOptions(true, false), "k");
        // Waiting the full minute shows the watchdog does not make this ad live.
        idleFor(60);
        assertEquals("[failed 12]", events.toString());
        assertEquals(AdState.BLANK, ad.state);
    }

    @Test
    public void applovinVideoShowsAgainWhenItsViewIsBoundAgain() throws Exception {
        body = "<Ads><Ad><Video>BASE/clip.mp4</Video><Image type=\"main\">BASE/still.png</Image><Action>BASE/click</Action></Ad></Ads>";
        config("{\"applovin\": {\"url\": \"" + serve() + "/ad\"}}");
        BaseNativeAd ad = load(AdProvider.APPLOVIN, new AdOptions(false, true), "k");
        NativeAdView view = bindAndTap(ad);
        // The VideoView is the primary view's second child.
        VideoView video = (VideoView) view.getAdPrimaryView().getChildAt(1);
        assertEquals(ad.getVideoFileUri(), shadowOf(video).getVideoPath());
        // Completing playback hides the video; binding the same view again shows it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.getVisibility());
        ad.bindView(activity, view);
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void createNeedsIdsAndTwoForStartapp() throws Exception {
        // No ids for ADMOB, and only one for STARTAPP, which needs two.
        for (String[] ids : new String[][]{{}, {"only-one"}}) {
            try {
                create(ids.length == 0 ? AdProvider.ADMOB : AdProvider.STARTAPP, noMedia, ids);
                fail();
            } catch (NativeAdException expected) {
            }
        }
    }

    @Test
    public void applovinKeepsTheFirstCompleteAdAndDropsOneWithABadRating() throws Exception {
        // The first Ad has all five fields; the stray Text between the ads and the whole second Ad
        // are ignored.
        body = "<Ads><Ad><Text type=\"headline\">H</Text><Text type=\"main\">M</Text><Text type=\"cta\">C</Text>"
                + "<Image type=\"icon\">I</Image><Image type=\"main\">P</Image></Ad><Text type=\"cta\">stray</Text>"
                + "<Ad><Text type=\"headline\">second</Text></Ad></Ads>";
        config("{\"applovin\": {\"url\": \"" + serve() + "/ad\"}}");
        BaseNativeAd ad = load(AdProvider.APPLOVIN, noMedia, "k");
        assertEquals("[loaded]", events.toString());
        // The headline text goes to the body and the main text to the title.
        assertEquals("H|M|C|I|P", ad.getBody() + "|" + ad.getTitle() + "|" + ad.getCallToAction() + "|"
                + ad.getIconUrl() + "|" + ad.getImageUrl());
        // A rating that is not a number makes the whole ad fail with code 6.
        body = "<Ads><Ad><Text type=\"headline\">H</Text><Text type=\"rating\">high</Text></Ad></Ads>";
        load(AdProvider.APPLOVIN, noMedia, "k");
        assertEquals("[loaded, failed 6]", events.toString());
    }

    @Test
    public void applovinMapsConnectionErrors() throws Exception {
        // A 500 status from the server fails with code 6.
        status = 500;
        config("{\"applovin\": {\"url\": \"" + serve() + "/ad\"}}");
        load(AdProvider.APPLOVIN, noMedia, "k");
        // A URL that cannot be used fails with code 7.
        config("{\"applovin\": {\"url\": \"no address\"}}");
        load(AdProvider.APPLOVIN, noMedia, "k");
        // The network is removed last because it stays off for the rest of the test; even a
        // reachable server then fails with code 11.
        shadowOf((ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        config("{\"applovin\": {\"url\": \"" + base + "/ad\"}}");
        load(AdProvider.APPLOVIN, noMedia, "k");
        assertEquals("[failed 6, failed 7, failed 11]", events.toString());
    }
}
