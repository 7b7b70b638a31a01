/*
 * Holds one loaded native ad's lifecycle and binds it to a NativeAdContainerView. A load ends in
 * prepareMedia, which either goes live at once or starts a background MediaDownloadTask guarded by
 * a 60-second watchdog. Every path to LIVING schedules the will-expire and expired messages on
 * stateHandler. stateHandler's messages, the download listener and destroy() all read and write
 * state, the cached file URIs and the destroyed flag. Listener callbacks are posted to
 * callbackHandler, so setNativeAdListener must run before a load result can be seen. Subclasses
 * supply click registration for the views that bindView chooses.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdOptions;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdState;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdType;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdListener;
import com.tormerio.nativeads.base.api.NativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseNativeAd extends com.tormerio.nativeads.base.api.BaseNativeAd {
    /**
     * Shared by every ad: decoded bitmaps stay in ImageLoader's memory cache only, while the
     * downloaded files are handled by cacheMedia and destroy.
     */
    protected static DisplayImageOptions loadOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).build();
    protected Context context;
    /**
     * Milliseconds from going live to expiry; it also sets the will-expire point at liveTime -
     * 100000. Example: 3600000 gives will-expire after 3500000 ms and expiry after 3600000 ms.
     */
    protected long liveTime;
    /**
     * File URIs of the pre-cached copies, set only by a successful download and null until then;
     * destroy() deletes the files they point to.
     */
    protected String iconFileUri;
    protected String imageFileUri;
    protected String videoFileUri;
    protected NativeAdListener adListener;
    protected AdType adType = AdType.UNKNOWN;
    protected long createTime;
    /**
     * Delivers listener callbacks. It is null when no listener is set or after the expired
     * callback, and every notify method then drops its event.
     */
    protected Handler callbackHandler;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the ad. Codes: 100 expired, 101 will expire, 102 load timeout, 103 pre-cache
     * watchdog.
     */
    protected Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After this, isExpired() is true, and setNativeAdListener answers with
                // onNativeAdExpired instead of storing the listener.
                case 100:
                    state = AdState.EXPIRED;
                    notifyAdExpired();
                    break;
                case 101:
                    state = AdState.WILL_EXPIRE;
                    notifyAdWillExpire();
                    break;
                case 102:
                    state = AdState.BLANK;
                    // Resets to BLANK and reports failure reason 8.
                    notifyLoadFailed(8, "Request NativeAd Time Out!");
                    break;
                case 103:
                    // media pre-caching took too long: go live without the cached files
                    state = AdState.LIVING;
                    stateHandler.sendEmptyMessageDelayed(100, liveTime);
                    stateHandler.sendEmptyMessageDelayed(101, liveTime - 100000);
                    notifyLoadSucceed();
                    break;
                default:
                    break;
            }
        }
    };
    protected float ecpm;
    protected String placementId;
    protected RequestRateLimiter controller;
    protected AdOptions adOptions;
    protected AdState state;
    /**
     * Set by destroy() so that a media download finishing afterwards deletes its files instead of
     * making the ad live.
     */
    private boolean destroyed;

    /**
     * A new ad starts BLANK, with createTime taken from the wall clock.
     */
    public BaseNativeAd(Context context, long liveTime, float ecpm, String placementId, RequestRateLimiter limiter, AdOptions adOptions) {
        this.context = context;
        this.liveTime = liveTime;
        this.ecpm = ecpm;
        this.placementId = placementId;
        this.controller = limiter;
        this.adOptions = adOptions;
        this.createTime = System.currentTimeMillis();
        this.state = AdState.BLANK;
    }

    /**
     * Thrown out of cacheMedia when the download cannot be started; prepareMedia turns it into
     * load failure 12.
     */
    public static class NativeAdCacheException extends Exception {
        public NativeAdCacheException(String error) {
            super(error);
        }
    }

    @Override
    public void setListener(NativeAdListener l) {
        // Callbacks registered through this overload are posted to the main thread.
        setNativeAdListener(l, null);
    }

    /**
     * A null listener detaches both listener and handler. An ad that has already expired gets
     * onNativeAdExpired synchronously on the caller's thread and keeps no listener. Otherwise
     * callbacks go to defaultHandler, or to a main-Looper handler when it is null.
     */
    public void setNativeAdListener(NativeAdListener l, Handler defaultHandler) {
        HSLogger.debug("HSLog.NativeAd", "setNativeAdListener(), listener = " + l + ", handler = " + defaultHandler);
        if (l == null) {
            this.adListener = null;
            this.callbackHandler = null;
            return;
        }
        HSLogger.debug("HSLog.NativeAd", "setNativeAdListener(), is expired = " + this.isExpired());
        if (this.isExpired()) {
            l.onNativeAdExpired(this);
            return;
        }
        this.adListener = l;
        this.callbackHandler = defaultHandler == null ? new Handler(Looper.getMainLooper()) : defaultHandler;
    }

    public void setIconFileUri(String iconFileUri) {
        this.iconFileUri = iconFileUri;
    }

    public void setImageFileUri(String imageFileUri) {
        this.imageFileUri = imageFileUri;
    }

    public void setVideoFileUri(String videoFileUri) {
        this.videoFileUri = videoFileUri;
    }

    public boolean isExpired() {
        return this.state == AdState.EXPIRED;
    }

    public String getIconFileUri() {
        return this.iconFileUri;
    }

    public String getImageFileUri() {
        return this.imageFileUri;
    }

    public String getVideoFileUri() {
        return this.videoFileUri;
    }

    @Override
    public void bindView(Context context, NativeAdView nativeAdView) {
        HSLogger.debug("HSLog.NativeAd", "registerView()");
        if (nativeAdView == null) {
            HSLogger.debug("HSLog.NativeAd", "registerView(), hsNativeAdContainerView is null, Return Null!");
            return;
        }
        // Any other NativeAdView subclass fails this cast with ClassCastException.
        NativeAdContainerView containerView = (NativeAdContainerView) nativeAdView;
        if (containerView.getNativeAd() != null) {
            containerView.getNativeAd().unregisterView(containerView);
        }
        View adTitleView = containerView.getAdTitleView();
        if (adTitleView != null) {
            adTitleView.setClickable(false);
        }
        View adSubTitleView = containerView.getAdSubTitleView();
        if (adSubTitleView != null) {
            adSubTitleView.setClickable(false);
        }
        View adBodyView = containerView.getAdBodyView();
        if (adBodyView != null) {
            adBodyView.setClickable(false);
        }
        View adActionView = containerView.getAdActionView();
        if (adActionView != null) {
            adActionView.setClickable(false);
        }
        ViewGroup adChoiceView = containerView.getAdChoiceView();

        if (adChoiceView != null) {
            clearAdChoiceView(context, adChoiceView);
        }
        ImageView adIconView = containerView.getAdIconView();
        if (adIconView != null) {
            displayAdIcon(adIconView);
            adIconView.setClickable(false);
        }
        HSNativeAdPrimaryView adPrimaryView = containerView.getAdPrimaryView();
        if (adPrimaryView != null) {
            displayAdMedia(context, adPrimaryView);
            adPrimaryView.setClickable(false);
        }
        // fillCommonGroup rewraps the container in a plain FrameLayout, emptying any AdMob host
        // view left from an earlier binding.
        containerView.setNativeAd(this);
        containerView.fillCommonGroup(context);
        View clickableView = containerView.getContainerView();
        if (clickableView != null) {
            containerView.getContainerView().setClickable(true);

            // A ViewGroup container passes the subclass every direct child except the ad-choice
            // view; a plain View is registered alone.
            if (clickableView instanceof ViewGroup) {
                ViewGroup clickableViewGroup = (ViewGroup) clickableView;
                List<View> excludeViews = new ArrayList<>();
                for (int i = 0; i < clickableViewGroup.getChildCount(); ++i) {
                    View child = clickableViewGroup.getChildAt(i);
                    if (child != adChoiceView)
                        excludeViews.add(child);
                }

                registerClickableViews(clickableView, excludeViews);
            } else {
                registerClickableView(clickableView);
            }
        }
    }

    /**
     * Releases the click registration made by bindView; the container's nativeAd reference is left
     * as it is.
     */
    public void unregisterView(NativeAdContainerView containerView) {
        if (containerView != null) {
            unregisterClickableView(containerView.getContainerView());
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so callbacks already posted find no listener when they
        // run and do nothing.
        this.adListener = null;
        destroyed = true;
        // Cancels a pending watchdog, will-expire or expired message so none of them fires after
        // destroy.
        stateHandler.removeMessages(103);
        stateHandler.removeMessages(101);
        stateHandler.removeMessages(100);
        // Files are deleted on the manager's executor. An empty or null URI is skipped, and only
        // regular files are deleted. The download listener may call destroy() again to remove
        // files that arrived late.
        NativeAdManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String iconFileUri = BaseNativeAd.this.getIconFileUri();
                if (!TextUtils.isEmpty(iconFileUri)) {
                    File iconFile = new File(URI.create(iconFileUri));
                    if (iconFile.isFile() && iconFile.exists()) {
                        iconFile.delete();
                    }
                }

                String imageFileUri = BaseNativeAd.this.getImageFileUri();
                if (!TextUtils.isEmpty(imageFileUri)) {
                    File imageFile = new File(URI.create(imageFileUri));
                    if (imageFile.isFile() && imageFile.exists()) {
                        imageFile.delete();
                    }
                }

                String videoFileUri = BaseNativeAd.this.getVideoFileUri();
                if (!TextUtils.isEmpty(videoFileUri)) {
                    File videoFile = new File(URI.create(videoFileUri));
                    if (videoFile.isFile() && videoFile.exists()) {
                        videoFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Chooses between caching and going live. Kinds not requested are passed as empty strings, and
     * image and video both follow fetchMedia. With neither requested, the ad goes live at once.
     */
    protected void prepareMedia(boolean fetchIcon, boolean fetchMedia) {
        if (fetchIcon || fetchMedia) {
            try {
                String iconToCache;
                if (fetchIcon) {
                    iconToCache = this.getIconUrl();
                } else {
                    iconToCache = "";
                }
                String imageToCache;
                if (fetchMedia) {
                    imageToCache = this.getImageUrl();
                } else {
                    imageToCache = "";
                }
                String videoToCache;
                if (fetchMedia) {
                    videoToCache = this.getVideoUrl();
                } else {
                    videoToCache = "";
                }
                cacheMedia(iconToCache, imageToCache, videoToCache);
            } catch (NativeAdCacheException exception) {
                exception.printStackTrace();
                // cacheMedia arms the 103 watchdog before it builds the download task. A failure
                // there must cancel it, or the watchdog would report success after this failure.
                stateHandler.removeMessages(103);
                this.state = AdState.BLANK;
                this.notifyLoadFailed(12, "Get Media Folder Path Failed");
            }
        } else {
            this.state = AdState.LIVING;
            // Same scheduling as the watchdog and download paths: expiry after liveTime,
            // will-expire 100000 ms sooner.
            stateHandler.sendEmptyMessageDelayed(100, liveTime);
            stateHandler.sendEmptyMessageDelayed(101, liveTime - 100000);
            notifyLoadSucceed();
        }
    }

    /**
     * Marks the ad PRE_CACHING and arms a 60000 ms watchdog. It then hands the three URLs, the
     * folder from MediaFolder.getPath() and the placement id to a MediaDownloadTask on the shared
     * executor. The download listener removes message 103, and message 103 changes the state, so
     * whichever ends first makes the ad live and the other does nothing.
     */
    protected void cacheMedia(final String iconImageUri, final String mediaImageUri, final String mediaVideoUri) throws NativeAdCacheException {
        HSLogger.debug("HSLog.NativeAd", "preCacheAndNotify(), adVendor = " + this.getProvider());
        state = AdState.PRE_CACHING;
        stateHandler.sendEmptyMessageDelayed(103, 60000);
        NativeAdManager.getInstance().getExecutor().execute(new MediaDownloadTask(iconImageUri, mediaImageUri, mediaVideoUri, MediaFolder.getPath(), this.placementId, stateHandler, new MediaDownloadTask.Listener() {
            @Override
            public void onMediaDownloadFinished(final boolean success, final String icon, final String image, final String video) {
                HSLogger.debug("HSLog.NativeAd", "preCacheAndNotify().onMediaDownloadFinished(), success = " + success + ", icon file uri = " + icon + ", image file uri = " + image + ", video file uri = " + video);
                // Cancelled first so the watchdog cannot fire again after this callback makes the
                // ad live.
                stateHandler.removeMessages(103);

                // A failed download still leads to a live ad below. The file URIs stay as they
                // were, and icon display then falls back to the network URL.
                if (success) {
                    BaseNativeAd.this.setIconFileUri(icon);
                    BaseNativeAd.this.setImageFileUri(image);
                    BaseNativeAd.this.setVideoFileUri(video);
                }
                // After destroy() the files that came late are deleted too; an ad that the watchdog
                // already made live keeps them and is not reported again.
                if (destroyed) {
                    destroy();
                    return;
                }
                if (state != AdState.PRE_CACHING) {
                    return;
                }

                BaseNativeAd.this.state = BaseNativeAd.AdState.LIVING;
                BaseNativeAd.this.stateHandler.sendEmptyMessageDelayed(100, liveTime);
                BaseNativeAd.this.stateHandler.sendEmptyMessageDelayed(101, liveTime - 100000);
                BaseNativeAd.this.notifyLoadSucceed();
            }
        }));
    }

    /**
     * Empties the ad-choice slot and makes it INVISIBLE, which keeps its layout space.
     */
    protected void clearAdChoiceView(Context context, ViewGroup adChoiceView) {
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the old drawable first so a reused view never shows the previous ad's icon. With no
     * icon URL the view stays empty. Otherwise the cached file is decoded synchronously on the
     * calling thread. If there is no file URI, or decoding returns null, the icon loads
     * asynchronously from its URL.
     */
    protected void displayAdIcon(ImageView adIconView) {
        HSLogger.debug("HSLog.NativeAd", "handleAdIconDisplay()");
        adIconView.setImageDrawable(null);

        if (!TextUtils.isEmpty(this.getIconUrl())) {
            if (!TextUtils.isEmpty(this.getIconFileUri())) {
                HSLogger.debug("HSLog.NativeAd", "handleAdIconDisplay(), getIconFileUri() = " + this.getIconFileUri());
                Bitmap cacheBitmap = ImageLoader.getInstance().loadImageSync(this.getIconFileUri(),
                        BaseNativeAd.loadOptions);

                if (cacheBitmap != null) {
                    adIconView.setImageBitmap(cacheBitmap);
                    return;
                }
            }

            if (!TextUtils.isEmpty(this.getIconUrl())) {
                ImageLoader.getInstance().displayImage(this.getIconUrl(), adIconView, BaseNativeAd.loadOptions);
            }
        }
    }

    /**
     * Passes both the cached file URI, which may be null, and the network URL; choosing between
     * them is left to the primary view.
     */
    protected void displayAdMedia(Context context, HSNativeAdPrimaryView adPrimaryView) {
        HSLogger.debug("HSLog.NativeAd", "handleAdMediaDisplay()");
        adPrimaryView.fillNormalImageView(context, this.getImageFileUri(), this.getImageUrl());
    }

    /**
     * Each notify method posts to callbackHandler and rereads adListener when the runnable runs,
     * so a listener removed in between receives nothing.
     */
    protected void notifyLoadSucceed() {
        HSLogger.debug("HSLog.NativeAd", "onNativeAdLoadSucceed(), adVendor = " + this.getProvider());

        if (callbackHandler != null)
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseNativeAd.this.adListener != null) {
                        BaseNativeAd.this.adListener.onNativeAdLoadSucceed(BaseNativeAd.this);
                    }
                }
            });
    }

    protected void notifyLoadFailed(final int reason, final String message) {
        HSLogger.debug("HSLog.NativeAd", "onNativeAdLoadFailed(), adVendor = " + this.getProvider() + " reason = " + reason + ", error message = " + message);

        if (callbackHandler != null)
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseNativeAd.this.adListener != null) {
                        BaseNativeAd.this.adListener.onNativeAdLoadFailed(BaseNativeAd.this, reason, message);
                    }
                }
            });
    }

    protected void notifyAdClicked() {
        HSLogger.debug("HSLog.NativeAd", "onNativeAdClicked(), adVendor = " + this.getProvider());

        if (callbackHandler != null)
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseNativeAd.this.adListener != null) {
                        BaseNativeAd.this.adListener.onNativeAdClicked(BaseNativeAd.this);
                    }
                }
            });
    }

    private void notifyAdWillExpire() {
        HSLogger.debug("HSLog.NativeAd", "onNativeAdWillExpire(), adVendor = " + this.getProvider());

        if (callbackHandler != null)
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseNativeAd.this.adListener != null) {
                        BaseNativeAd.this.adListener.onNativeAdWillExpire(BaseNativeAd.this);
                    }
                }
            });
    }

    /**
     * After the expired event is delivered, listener and handler are dropped, so later events are
     * discarded.
     */
    private void notifyAdExpired() {
        HSLogger.debug("HSLog.NativeAd", "onNativeAdExpired(), adVendor = " + this.getProvider());

        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BaseNativeAd.this.adListener != null) {
                        BaseNativeAd.this.adListener.onNativeAdExpired(BaseNativeAd.this);
                        BaseNativeAd.this.adListener = null;
                        BaseNativeAd.this.callbackHandler = null;
                    }
                }
            });
        }
    }

    /**
     * Subclasses attach click handling here; bindView decides which view and child list they
     * receive.
     */
    protected abstract void registerClickableView(View clickableView);

    protected abstract void registerClickableViews(View clickableView, List<View> excludeViews);

    protected abstract void unregisterClickableView(View clickableView);

    /**
     * createTime is printed as raw epoch milliseconds.
     */
    @Override
    public String toString() {
        return "Native ad:\n-----------------------------------------------\n" +
                " vendor = " + getProvider() + "\n" +
                " ad type = " + adType + "\n" +
                " state = " + state + "\n" +
                " create date = " + createTime + "\n" +
                " live time = " + liveTime + "\n" +
                " title = " + getTitle() + "\n" +
                " subtitle = " + getSubtitle() + "\n" +
                " body = " + getBody() + "\n" +
                " image url = " + getImageUrl() + "\n" +
                " image file uri = " + getImageFileUri() + "\n" +
                " icon url = " + getIconUrl() + "\n" +
                " icon file uri = " + getIconFileUri() + "\n" +
                " call to action = " + getCallToAction() + "\n-----------------------------------------------\n";
    }
}
