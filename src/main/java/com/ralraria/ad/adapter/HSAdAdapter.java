/*
 * Holds what every banner adapter shares: the ad item, the context, the banner view and the size
 * class. The constructor reads the item's keywords and picks bannerSize from the device
 * configuration, once. Hosts call load and unload, which pass to loadAd and unloadAd in the
 * subclass, and subclasses report back through the protected adapterDid and adapterWill methods,
 * each of which does nothing while no listener is set. getAdType reads the item's type again on
 * every call and is null for a name AdType does not have.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.ralraria.ad.AdType;
import com.ralraria.ad.BannerSize;

import java.util.Map;

/**
 * Base of the banner adapters: one adapter loads the banner of one ad item from its network into
 * bannerView and reports what happens to its listener, the host that shows the banner.
 */
public abstract class HSAdAdapter {

    /**
     * What an adapter reports to its host.
     */
    public interface HSAdAdapterListener {
        /**
         * Each callback receives the reporting adapter, so a host can ignore adapters it no longer
         * holds.
         */
        void onAdapterDidFinishLoading(HSAdAdapter adapter);

        void onAdapterDidFail(HSAdAdapter adapter, Exception e);

        void onAdapterDidClickBannerAd(HSAdAdapter adapter);

        void onAdapterWillPresentFullscreenAd(HSAdAdapter adapter);

        void onAdapterDidDismissFullscreenAd(HSAdAdapter adapter);

        void onAdapterWillLeaveApplication(HSAdAdapter adapter);
    }

    /**
     * The item's config map; type and keywords are read from it.
     */
    protected final Map<String, Object> adItem;
    protected final Context context;
    /**
     * Set by the subclass once its network has a view; unloadAd takes it off screen and clears it.
     */
    protected View bannerView;
    protected String keywords;
    protected Location location;
    protected BannerSize bannerSize;
    private HSAdAdapterListener listener;

    protected HSAdAdapter(Map<String, Object> adItem, Context context) {
        this.adItem = adItem;
        this.context = context;
        // keywords must be a string or absent; any other value makes the constructor throw.
        this.keywords = (String) adItem.get("keywords");
        Configuration configuration = context.getResources().getConfiguration();
        // A 600 dp smallest width in landscape gives PadBannerLandscape and in portrait
        // PadBannerPortrait, while 400 dp gives PhoneBanner in either orientation; a later
        // rotation does not change it.
        if (configuration.smallestScreenWidthDp >= 600) {
            bannerSize = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? BannerSize.PadBannerLandscape : BannerSize.PadBannerPortrait;
        } else {
            bannerSize = BannerSize.PhoneBanner;
        }
    }

    public Context getContext() {
        return context;
    }

    public Location getLocation() {
        return location;
    }

    public AdType getAdType() {
        // Parsed on each call, so an item with an unknown type yields null here.
        return AdType.parse(adItem.get("type"));
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setListener(HSAdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading the banner; the outcome comes to the listener.
     */
    public void load() {
        loadAd();
    }

    public void unload() {
        unloadAd();
    }

    protected abstract void loadAd();

    /**
     * Subclasses destroy their network's view first, then call this: the banner leaves the screen.
     */
    protected void unloadAd() {
        // The view is removed only when its parent is a ViewGroup, and the field is cleared either
        // way, so getBannerView returns null afterwards.
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    protected void adapterDidFinishLoading() {
        // An adapter with no listener drops its reports; the same holds for each method below.
        if (listener != null) {
            listener.onAdapterDidFinishLoading(this);
        }
    }

    protected void adapterDidFail(Exception e) {
        if (listener != null) {
            listener.onAdapterDidFail(this, e);
        }
    }

    protected void adapterDidClickBannerAd() {
        if (listener != null) {
            listener.onAdapterDidClickBannerAd(this);
        }
    }

    protected void adapterWillPresentFullscreenAd() {
        if (listener != null) {
            listener.onAdapterWillPresentFullscreenAd(this);
        }
    }

    protected void adapterDidDismissFullscreenAd() {
        if (listener != null) {
            listener.onAdapterDidDismissFullscreenAd(this);
        }
    }

    protected void adapterWillLeaveApplication() {
        if (listener != null) {
            listener.onAdapterWillLeaveApplication(this);
        }
    }
}
