/*
 * Walks the config's banner ad items in order until one shows a banner. loadItem has
 * HSAdAdapterFactory create the adapter of the item at an index, registers this view as its
 * listener and starts it; a null adapter, an exception from load or a failure callback moves on to
 * the next index. Each callback first checks that the reporting adapter is the current one, so a
 * discarded adapter cannot add a banner or skip an item. Every step is logged under TAG.
 */
package com.ralraria.ad;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralraria.ad.adapter.HSAdAdapter;
import com.ralraria.ad.adapter.HSAdAdapterFactory;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The banner on the app's screen. It loads the ad items of the config ("bannerAds", "adItems") in
 * turn: the first item's adapter loads, its banner shows once loaded, and an item that fails hands
 * on to the next.
 */
public class BannerAdView extends FrameLayout implements HSAdAdapter.HSAdAdapterListener {
    private static final String TAG = "HSLog.BannerAdView";

    private final Activity activity;
    /**
     * Empty until load, so destroy and callbacks before then find nothing to act on.
     */
    private List<?> adItems = Collections.emptyList();
    /**
     * The index of the item being loaded; it equals the list size once every item has been tried.
     */
    private int itemIndex;
    /**
     * The current item's adapter, replaced by each loadItem and set to null by destroy.
     */
    private HSAdAdapter adapter;

    public BannerAdView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void load() {
        // Read again on every call, and the walk starts over at the first item.
        adItems = HSConfig.optList("bannerAds", "adItems");
        loadItem(0);
    }

    /**
     * Unloads the current adapter, which takes its banner off this view.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.unload();
            adapter = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadItem(int index) {
        itemIndex = index;
        // An empty or used-up list ends the walk here, with no banner added.
        if (index >= adItems.size()) {
            HSLogger.d(TAG, "no banner ad item left to load");
            return;
        }
        Map<String, Object> adItem = (Map<String, Object>) adItems.get(index);
        adapter = HSAdAdapterFactory.createAdapter(adItem, activity);
        // An item of a type the factory does not make is skipped at once; with several such items
        // in a row the walk moves past each of them.
        if (adapter == null) {
            HSLogger.d(TAG, "unknown banner ad type: " + adItem.get("type"));
            loadItem(index + 1);
            return;
        }
        HSLogger.d(TAG, "loading banner ad item " + index + ": " + adItem.get("type"));
        // Registered before load, so a result the adapter reports during load already reaches this
        // view.
        adapter.setListener(this);
        try {
            adapter.load();
        } catch (RuntimeException e) {
            // An item the adapter can't even request (Smaato's ids must be numbers) fails like any other.
            onAdapterDidFail(adapter, e);
        }
    }

    @Override
    public void onAdapterDidFinishLoading(HSAdAdapter adapter) {
        // Reports from an adapter that is no longer current are ignored.
        if (adapter != this.adapter) {
            return;
        }
        HSLogger.d(TAG, "banner loaded: " + adapter.getAdType());
        // Any earlier banner is removed first, so the view holds one banner, full width, wrapping
        // its height, centred.
        removeAllViews();
        addView(adapter.getBannerView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onAdapterDidFail(HSAdAdapter adapter, Exception e) {
        if (adapter != this.adapter) {
            return;
        }
        HSLogger.d(TAG, "banner failed: " + adapter.getAdType() + ": " + e.getMessage());
        // The failed adapter is unloaded before the next item's adapter takes its place.
        destroy();
        loadItem(itemIndex + 1);
    }

    @Override
    public void onAdapterDidClickBannerAd(HSAdAdapter adapter) {
        // Clicks and full-screen changes are only logged; they do not change which item is loaded.
        if (adapter == this.adapter) {
            HSLogger.d(TAG, "banner clicked: " + adapter.getAdType());
        }
    }

    @Override
    public void onAdapterWillPresentFullscreenAd(HSAdAdapter adapter) {
        if (adapter == this.adapter) {
            HSLogger.d(TAG, "banner presents full screen: " + adapter.getAdType());
        }
    }

    @Override
    public void onAdapterDidDismissFullscreenAd(HSAdAdapter adapter) {
        if (adapter == this.adapter) {
            HSLogger.d(TAG, "banner dismissed full screen: " + adapter.getAdType());
        }
    }

    @Override
    public void onAdapterWillLeaveApplication(HSAdAdapter adapter) {
        if (adapter == this.adapter) {
            HSLogger.d(TAG, "banner leaves the application: " + adapter.getAdType());
        }
    }
}
