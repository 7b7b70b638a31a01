/*
 * Builds native ad objects for six ad providers and hands each one its provider's shared request
 * limiter and an expiry time read from HSConfig. There is one process-wide instance, created
 * lazily by getInstance(). Creating it has side effects: it reads every provider's frequency cap
 * into that provider's limiter, subscribes to config-change events so the caps are read again
 * later, initializes RegionManager, and initializes the global ImageLoader on this class's thread
 * pool. createNativeAd checks three things before it constructs an ad: the ids, the Android
 * version and whether the provider's SDK classes are present.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notification.EventCenter;
import com.tormerio.commons.notification.EventObserver;
import com.tormerio.commons.utils.DataBundle;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.admob.AdmobNativeAd;
import com.tormerio.nativeads.base.api.NativeAdView;
import com.tormerio.nativeads.base.applovin.ApplovinNativeAd;
import com.tormerio.nativeads.base.facebook.FacebookNativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormerio.nativeads.base.leadbolt.LeadboltNativeAd;
import com.tormerio.nativeads.base.pubnative.PubnativeNativeAd;
import com.tormerio.nativeads.base.startapp.StartappNativeAd;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NativeAdManager extends com.tormerio.nativeads.base.api.NativeAdManager {

    /**
     * Declared volatile so the unlocked null check in getInstance() cannot see a reference to a
     * NativeAdManager that is still being constructed.
     */
    private static volatile NativeAdManager instance;

    /**
     * Registered in the constructor. On the config-changed event it re-reads every provider's cap
     * into the existing limiter objects. Ads created earlier hold references to those same
     * limiters, so they pick up the new limits without being rebuilt.
     */
    private EventObserver configListener = new EventObserver() {
        @Override
        public void onReceive(String name, DataBundle bundle) {
            if ("hs.commons.config.CONFIG_CHANGED".equals(name)) {
                applyFrequencyCap(BaseNativeAd.AdProvider.ADMOB);
                applyFrequencyCap(BaseNativeAd.AdProvider.FACEBOOK);
                applyFrequencyCap(BaseNativeAd.AdProvider.PUBNATIVE);
                applyFrequencyCap(BaseNativeAd.AdProvider.LEADBOLT);
                applyFrequencyCap(BaseNativeAd.AdProvider.APPLOVIN);
                applyFrequencyCap(BaseNativeAd.AdProvider.STARTAPP);
            }
        }
    };

    /**
     * One limiter per provider, shared by every ad of that provider that createNativeAd builds.
     * The initial value of 4 is overwritten by applyFrequencyCap during construction.
     */
    private RequestRateLimiter admobFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.ADMOB);
    private RequestRateLimiter facebookFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.FACEBOOK);
    private RequestRateLimiter pubnativeFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.PUBNATIVE);
    private RequestRateLimiter leadboltFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.LEADBOLT);
    private RequestRateLimiter applovinFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.APPLOVIN);
    private RequestRateLimiter startappFrequencyController = new RequestRateLimiter(4, BaseNativeAd.AdProvider.STARTAPP);

    /**
     * Core size is 5 and the maximum is 10, with a 10-second keep-alive. The work queue is an
     * unbounded LinkedBlockingQueue, and a ThreadPoolExecutor only adds threads beyond the core
     * size when its queue is full, so tasks queue up behind at most 5 threads. The same pool
     * drives ImageLoader and is returned by getExecutor().
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Private so that getInstance() is the only way to create the instance. The observer is added
     * before the first round of caps is applied, so a config change arriving during construction
     * also reaches the limiters.
     */
    private NativeAdManager() {
        // listen config change, if changed, refresh the limit frequency.
        EventCenter.addObserver("hs.commons.config.CONFIG_CHANGED", configListener);
        // apply limit frequency of each ad provider.
        applyFrequencyCap(BaseNativeAd.AdProvider.ADMOB);
        applyFrequencyCap(BaseNativeAd.AdProvider.FACEBOOK);
        applyFrequencyCap(BaseNativeAd.AdProvider.PUBNATIVE);
        applyFrequencyCap(BaseNativeAd.AdProvider.LEADBOLT);
        applyFrequencyCap(BaseNativeAd.AdProvider.APPLOVIN);
        applyFrequencyCap(BaseNativeAd.AdProvider.STARTAPP);
        // init region manager.
        RegionManager.init(HSApplication.getContext());
        // init image loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(HSApplication.getContext())
                .taskExecutor(executor)
                .build());
    }

    /**
     * Double-checked locking: the first check avoids taking the lock once the instance exists, and
     * the second check, inside the lock, stops two racing threads from each running the
     * constructor.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    @Override
    public com.tormerio.nativeads.base.api.BaseNativeAd createNativeAd(Context context, BaseNativeAd.AdProvider adVendor, float ecpm,
                                     String placementId, BaseNativeAd.AdOptions adOptions, String... ids) throws NativeAdException {

        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), adVendor = " + adVendor + " cpm = " + ecpm + " ids = " + ids);

        // Every provider reads at least ids[0], so a null or empty id list is rejected before the
        // switch.
        if (ids == null || ids.length <= 0) {
            HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), ids is null Or the length of ids is 0!");
            throw new NativeAdException("Failed to Create Ad, The Ad's were in the wrong!");
        }

        BaseNativeAd ad = null;

        // Each case follows the same order: minimum Android version, then SDK presence, then
        // construction. getExpireTime returns seconds and is multiplied by 1000 to give
        // milliseconds; for example, the default 3600 becomes 3600000.
        switch (adVendor) {

            case ADMOB:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!AdmobNativeAd.isSdkAvailable()) {
                    // In debug builds a missing SDK throws an unchecked RuntimeException instead
                    // of the checked NativeAdException, so callers that only catch
                    // NativeAdException do not catch it.
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Admob SDK isn't Found!");
                        throw new RuntimeException("Admob sdk is not found");
                    }
                    throw new NativeAdException("Admob sdk is not found");
                }
                // In Admob. appId means AdUnitId, deviceId means test device id.
                String appId = ids[0];
                // The second id is optional here and becomes the test device id; ids beyond the
                // second are ignored.
                String deviceId = ids.length > 1 ? ids[1] : null;
                ad = new AdmobNativeAd(context, appId, deviceId, getExpireTime(adVendor) * 1000, ecpm, placementId, admobFrequencyController, adOptions);
                break;

            case FACEBOOK:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < ICE_CREAM_SANDWICH_MR1");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!FacebookNativeAd.isSdkAvailable()) {
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Facebook SDK isn't Found!");
                        throw new RuntimeException("Facebook sdk is not found");
                    }
                    throw new NativeAdException("Facebook sdk is not found");
                }
                appId = ids[0];
                deviceId = ids.length > 1 ? ids[1] : null;
                ad = new FacebookNativeAd(context, appId, deviceId, getExpireTime(adVendor) * 1000, ecpm, placementId, facebookFrequencyController, adOptions);
                break;

            case LEADBOLT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!LeadboltNativeAd.isSdkAvailable()) {
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Leadbolt SDK isn't Found!");
                        throw new RuntimeException("Leadbolt SDK is not found!");
                    }
                    throw new NativeAdException("Leadbolt sdk is not found");
                }
                appId = ids[0];
                // This provider uses only ids[0]; any extra ids are ignored.
                ad = new LeadboltNativeAd(context, appId, getExpireTime(adVendor) * 1000, ecpm, placementId, leadboltFrequencyController, adOptions);
                break;

            case PUBNATIVE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD_MR1");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!PubnativeNativeAd.isSdkAvailable()) {
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Facebook SDK isn't Found!");
                        throw new RuntimeException("Pubnative sdk is not found");
                    }
                    throw new NativeAdException("Pubnative sdk is not found");
                }
                appId = ids[0];
                // Like the LEADBOLT case, only ids[0] is passed on.
                ad = new PubnativeNativeAd(context, appId, getExpireTime(adVendor) * 1000, ecpm, placementId, pubnativeFrequencyController, adOptions);
                break;

            case APPLOVIN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!ApplovinNativeAd.isSdkAvailable()) {
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Applovin SDK isn't Found!");
                        throw new RuntimeException("AppLovin sdk is not found");
                    }
                    throw new NativeAdException("AppLovin sdk is not found");
                }
                appId = ids[0];
                ad = new ApplovinNativeAd(context, appId, getExpireTime(adVendor) * 1000, ecpm, placementId, applovinFrequencyController, adOptions);
                break;

            case STARTAPP:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD_MR1");
                    throw new NativeAdException("Failed to Create Ad, The Android version wasn't supported!");
                }
                // This provider needs two ids. The length check runs before the SDK check, so a
                // single id fails with the ids message even when the SDK is also missing.
                if (ids.length <= 1) {
                    HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), The Startapp's NativeAd need two ids, But the ids.length <= 1");
                    throw new NativeAdException("Failed to Create Ad, The Ad's were in the wrong!");
                }
                if (!StartappNativeAd.isSdkAvailable()) {
                    if (HSLogger.isDebugging()) {
                        HSLogger.debug("HSLog.NativeAdFactory", "createNativeAd(), Startapp SDK isn't Found!");
                        throw new RuntimeException("Startapp sdk is not found");
                    }
                    throw new NativeAdException("Startapp sdk is not found");
                }
                // Startapp needs two ids.
                appId = ids[0];
                String packId = ids[1];

                ad = new StartappNativeAd(context, appId, packId, getExpireTime(adVendor) * 1000, ecpm, placementId, startappFrequencyController, adOptions);
                break;

            // Any provider value without a case here leaves ad as null, and null is returned
            // without an exception.
            default:
                break;
        }

        return ad;
    }

    @Override
    public NativeAdView createAdView(Context context, View contentView) {
        // Wraps the caller's content view in a NativeAdContainerView. AdmobNativeAd.bindView casts
        // the view it receives to that type.
        return new NativeAdContainerView(context, contentView);
    }

    /**
     * Returns the pool that is shared with ImageLoader, so tasks submitted through it compete with
     * image loading for the same threads.
     */
    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Gets the expire time configured for the ad vendor.
     */
    private int getExpireTime(BaseNativeAd.AdProvider adVendor) {
        // The key is tried in three spellings, and -1 means "not configured": lowercase first,
        // then capitalized, then uppercase. For ADMOB the lookups are "admob", "Admob" and finally
        // "ADMOB". Only a negative result falls through, so a configured 0 is returned as a zero
        // expiry.
        int expireTime = HSConfig.optInteger(-1, "nativeAdsBase", "expireTime", adVendor.name().toLowerCase());
        if (expireTime < 0) {
            expireTime = HSConfig.optInteger(-1, "nativeAdsBase", "expireTime",
                    adVendor.name().substring(0, 1).toUpperCase() + adVendor.name().substring(1).toLowerCase());
            if (expireTime < 0) {
                // The last lookup passes the provider default as its fallback, so this value is
                // final and is not checked again.
                expireTime = HSConfig.optInteger(getDefaultExpireTime(adVendor), "nativeAdsBase", "expireTime", adVendor.name().toUpperCase());
            }
        }
        return expireTime;
    }

    /**
     * Every provider currently shares one value: 60 * 60 = 3600 seconds, that is one hour.
     */
    private int getDefaultExpireTime(BaseNativeAd.AdProvider adVendor) {
        switch (adVendor) {
            case ADMOB:
            case FACEBOOK:
            case LEADBOLT:
            case PUBNATIVE:
            case APPLOVIN:
            case STARTAPP:
            default:
                return 60 * 60;
        }
    }

    /**
     * Uses the same three-spelling lookup as getExpireTime, then writes the result into the
     * provider's limiter.
     */
    private void applyFrequencyCap(BaseNativeAd.AdProvider provider) {
        int frequencyCap = HSConfig.optInteger(-1, "nativeAdsBase", "frequencyCap", provider.name().toLowerCase());
        if (frequencyCap < 0) {
            frequencyCap = HSConfig.optInteger(-1, "nativeAdsBase", "frequencyCap",
                    provider.name().substring(0, 1).toUpperCase() + provider.name().substring(1).toLowerCase());
            if (frequencyCap < 0) {
                frequencyCap = HSConfig.optInteger(getDefaultFrequencyCap(provider), "nativeAdsBase",
                        "frequencyCap", provider.name().toUpperCase());
            }
        }

        // Unlike the expiry, a cap of zero or below is replaced by the default. For example, a
        // configured "admob": 0 is not negative, so it is returned by the first lookup, and this
        // check turns it into 4.
        if (frequencyCap <= 0) {
            frequencyCap = getDefaultFrequencyCap(provider);
        }
        // There is no default branch, so a provider without a case here leaves every limiter
        // unchanged.
        switch (provider) {
            case ADMOB:
                admobFrequencyController.setMaxRequests(frequencyCap);
                break;
            case PUBNATIVE:
                pubnativeFrequencyController.setMaxRequests(frequencyCap);
                break;
            case FACEBOOK:
                facebookFrequencyController.setMaxRequests(frequencyCap);
                break;
            case APPLOVIN:
                applovinFrequencyController.setMaxRequests(frequencyCap);
                break;
            case LEADBOLT:
                leadboltFrequencyController.setMaxRequests(frequencyCap);
                break;
            case STARTAPP:
                startappFrequencyController.setMaxRequests(frequencyCap);
                break;
        }
    }

    /**
     * Every provider falls through to a cap of 4, which matches the value the limiters are created
     * with.
     */
    private int getDefaultFrequencyCap(BaseNativeAd.AdProvider provider) {
        switch (provider) {
            case PUBNATIVE:
            case LEADBOLT:
            case FACEBOOK:
            case APPLOVIN:
            case ADMOB:
            case STARTAPP:
            default:
                return 4;
        }
    }
}
