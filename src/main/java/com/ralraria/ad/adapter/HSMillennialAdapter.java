/*
 * Loads a Millennial Media inline ad into a FrameLayout that acts as the adapter's banner view. On
 * the first load it performs one-time setup with the Activity. Nexage items also pass the "id2"
 * site id. It then creates the inline ad for the "id1" unit, registers this object as the
 * listener, sets a size that depends on bannerSize and the keywords, and sends the request. The
 * listener callbacks become the base adapter's click, fullscreen and leave notifications.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralraria.ad.AdType;
import com.millennialmedia.a_2;
import com.millennialmedia.b_2;
import com.millennialmedia.d;
import com.millennialmedia.f;

import java.util.Map;

public class HSMillennialAdapter extends HSAdAdapter implements b_2.f {
    private static boolean isFirstTime = true;

    private FrameLayout bannerContainer;
    private b_2 inlineAd;

    protected HSMillennialAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        // The static flag makes this setup run once per process, with the Activity of the first
        // adapter that loads.
        if (isFirstTime) {
            isFirstTime = false;
            f.a((Activity) getContext());
        }

        // Only Nexage items read "id2". Other ad types pass a null app-info object instead.
        if (getAdType() == AdType.Nexage) {
            a_2 appInfo = new a_2();
            String siteId = (String) adItem.get("id2");
            appInfo.a(siteId);
            f.a(appInfo);
        } else {
            f.a((a_2) null);
        }

        // the inline ad is placed into this container, which serves as the banner view
        bannerContainer = new FrameLayout(getContext());
        // bannerView is set before the inline ad is created, so it is already the empty container
        // if creation fails below.
        bannerView = bannerContainer;

        String adUnitID = (String) adItem.get("id1");

        try {
            inlineAd = b_2.a(adUnitID, bannerContainer);
        } catch (d e) {
            // On a creation failure the method returns before the listener is registered or any
            // request is sent.
            adapterDidFail(e);
            return;
        }
        inlineAd.a(this);
        inlineAd.a(0);
        b_2.d adRequest = new b_2.d();
        // Only these three sizes set a size on the request. For any other value the request is
        // sent without one.
        switch (bannerSize) {
            case PhoneBanner:
                adRequest.a(b_2.a_2.c);
                break;
            case PadBannerPortrait:
                adRequest.a(b_2.a_2.d);
                break;
            case PadBannerLandscape:
                adRequest.a(b_2.a_2.f);
                break;
        }

        if (keywords != null) {
            adRequest.a(keywords);
        }

        inlineAd.a(adRequest);
    }

    @Override
    public void unloadAd() {
        if (inlineAd != null) {
            // Unloading only detaches this listener from the inline ad and does not destroy the
            // ad.
            inlineAd.a((b_2.f) null);
        }
        super.unloadAd();
    }

    @Override
    public void onRequestSucceeded(b_2 ad) {
        adapterDidFinishLoading();
    }

    @Override
    public void onRequestFailed(b_2 ad, b_2.e code) {
        adapterDidFail(new Exception(code.a()));
    }

    @Override
    public void onClicked(b_2 ad) {
        adapterDidClickBannerAd();
    }

    public void onResize(b_2 ad, int width, int height) {
    }

    @Override
    public void onResized(b_2 ad, int width, int height, boolean b) {
    }

    @Override
    public void onExpanded(b_2 ad) {
        adapterWillPresentFullscreenAd();
    }

    @Override
    public void onCollapsed(b_2 ad) {
        adapterDidDismissFullscreenAd();
    }

    @Override
    public void onAdLeftApplication(b_2 ad) {
        adapterWillLeaveApplication();
    }
}
