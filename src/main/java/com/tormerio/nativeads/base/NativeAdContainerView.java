/*
 * Hosts a caller-supplied ad layout and rewraps it in one of three host views: an AdMob
 * app-install view, an AdMob content view, or a plain FrameLayout used by BaseNativeAd.bindView.
 * Each fill method empties and hides the other two hosts and removes every child of this view. It
 * then reuses or creates its own host, adds the layout to it and adds the host here. The asset
 * views it maps are inherited fields, and nativeAd records the bound BaseNativeAd so the next bind
 * can release it.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.admob.AdmobNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdView;

public class NativeAdContainerView extends NativeAdView {
    /**
     * Hosts are created lazily and kept for reuse; each fill call that proceeds leaves only its
     * own host attached here.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    private FrameLayout commonAdView;
    /**
     * Set by BaseNativeAd.bindView and read there to unregister the previously bound ad.
     */
    private BaseNativeAd nativeAd;

    public NativeAdContainerView(Context context, View containerView) {
        super(context, containerView);
    }

    public void setNativeAd(BaseNativeAd ad) {
        this.nativeAd = ad;
    }

    public BaseNativeAd getNativeAd() {
        return this.nativeAd;
    }

    /**
     * When the AdMob SDK is missing, this throws while debug logging is on and otherwise returns
     * without touching any view. A null containerView or ad only logs.
     */
    public void fillAppInstalledGroup(NativeAppInstallAd ad, Context context) {
        if (!AdmobNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                HSLogger.debug("HSLog.NativeAdContainerView", "fillAppInstalledGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            }

            return;
        }

        if (this.containerView != null && ad != null) {
            // The caller's layout can have only one parent, and addView throws
            // IllegalStateException for a view that already has one, so it is detached from the
            // other hosts before being added below.
            if (contentAdView != null) {
                contentAdView.removeAllViews();
                contentAdView.setVisibility(View.GONE);
            }

            if (commonAdView != null) {
                commonAdView.removeAllViews();
                commonAdView.setVisibility(View.GONE);
            }

            // Detaches whichever host the previous fill call added here.
            removeAllViews();

            if (appInstallAdView == null)
                appInstallAdView = new NativeAppInstallAdView(context);
            else
                appInstallAdView.removeAllViews();

            // Maps each existing asset view, then sets the AdMob ad, which registers them. The
            // subtitle view is not registered.
            if (adTitleView != null) {
                appInstallAdView.setHeadlineView(adTitleView);
            }

            if (adBodyView != null) {
                appInstallAdView.setBodyView(adBodyView);
            }

            if (adActionView != null) {
                appInstallAdView.setCallToActionView(adActionView);
            }

            if (adIconView != null) {
                appInstallAdView.setIconView(adIconView);
            }

            if (adPrimaryView != null) {
                ImageView imageView = adPrimaryView.getNormalImageView();
                if (imageView != null) {
                    appInstallAdView.setImageView(imageView);
                }
            }
            appInstallAdView.setNativeAd(ad);

            // Host and layout take the layout's own width and height from its LayoutParams, or
            // WRAP_CONTENT for both when it has none. A MATCH_PARENT value in those params is
            // passed through unchanged.
            ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
            appInstallAdView.addView(containerView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                    layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
            appInstallAdView.setVisibility(View.VISIBLE);
            addView(appInstallAdView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                    layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        } else {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillAppInstalledGroup(), containerView is null Or appInstallAd is null! Return!");
        }
    }

    /**
     * Same sequence as fillAppInstalledGroup, using the content-ad host.
     */
    public void fillContentGroup(NativeContentAd ad, Context context) {
        if (!AdmobNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                HSLogger.debug("HSLog.NativeAdContainerView", "fillContentGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            }

            return;
        }

        if (this.containerView != null && ad != null) {
            if (appInstallAdView != null) {
                appInstallAdView.removeAllViews();
                appInstallAdView.setVisibility(View.GONE);
            }

            if (commonAdView != null) {
                commonAdView.removeAllViews();
                commonAdView.setVisibility(View.GONE);
            }

            removeAllViews();

            if (contentAdView == null)
                contentAdView = new NativeContentAdView(context);
            else
                contentAdView.removeAllViews();

            if (adTitleView != null) {
                contentAdView.setHeadlineView(adTitleView);
            }

            if (adBodyView != null) {
                contentAdView.setBodyView(adBodyView);
            }

            if (adActionView != null) {
                contentAdView.setCallToActionView(adActionView);
            }

            if (adIconView != null) {
                // Content ads take the icon view as their logo view, while app-install ads take it
                // as their icon view. The subtitle view is not registered here either.
                contentAdView.setLogoView(adIconView);
            }

            if (adPrimaryView != null) {
                ImageView imageView = adPrimaryView.getNormalImageView();
                if (imageView != null) {
                    contentAdView.setImageView(imageView);
                }
            }
            contentAdView.setNativeAd(ad);

            ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
            contentAdView.addView(containerView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                    layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
            contentAdView.setVisibility(View.VISIBLE);
            addView(contentAdView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                    layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        } else {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillContentGroup(), containerView is null Or contentAd is null! Return!");
        }
    }

    /**
     * Used by bindView. Unlike the AdMob fills it needs no SDK and sets no ad, and it rewraps the
     * layout even when no AdMob host was ever created.
     */
    public void fillCommonGroup(Context context) {
        if (this.containerView == null) {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillCommonGroup(), containerView is null! Return!");
            return;
        }

        if (appInstallAdView != null) {
            appInstallAdView.removeAllViews();
            appInstallAdView.setVisibility(View.GONE);
        }

        if (contentAdView != null) {
            contentAdView.removeAllViews();
            contentAdView.setVisibility(View.GONE);
        }

        removeAllViews();

        if (commonAdView == null)
            commonAdView = new FrameLayout(context);
        else
            commonAdView.removeAllViews();

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        commonAdView.addView(containerView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
        commonAdView.setVisibility(View.VISIBLE);
        addView(commonAdView, layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width,
                layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height);
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    @Override
    public View getAdTitleView() {
        return adTitleView;
    }

    @Override
    public View getAdSubTitleView() {
        return adSubTitleView;
    }

    @Override
    public View getAdBodyView() {
        return adBodyView;
    }

    @Override
    public View getAdActionView() {
        return adActionView;
    }

    /**
     * Typed as ViewGroup because bindView empties it with removeAllViews.
     */
    public ViewGroup getAdChoiceView() {
        return adChoiceView;
    }

    /**
     * Typed as ImageView because bindView loads the icon bitmap into it.
     */
    public ImageView getAdIconView() {
        return adIconView;
    }

    @Override
    public HSNativeAdPrimaryView getAdPrimaryView() {
        return adPrimaryView;
    }
}
