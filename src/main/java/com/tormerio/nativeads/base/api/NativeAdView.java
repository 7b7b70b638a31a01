/*
 * Records which of the caller's views display each ad field (title, subtitle, body, action,
 * choice, icon, primary media) along with a container view fixed at construction;
 * BaseNativeAd.bindView receives this object. The setters only store references and never add the
 * views to this FrameLayout, so those views stay in whatever hierarchy the caller placed them. A
 * field stays null until its setter runs.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {

    protected View containerView;
    protected View adTitleView;
    protected View adSubTitleView;
    protected View adBodyView;
    protected View adActionView;
    protected ViewGroup adChoiceView;
    protected ImageView adIconView;
    protected HSNativeAdPrimaryView adPrimaryView;

    /**
     * containerView can be set only here and is kept as a reference, not added as a child.
     */
    public NativeAdView(Context context, View containerView) {
        super(context);
        this.containerView = containerView;
    }

    /**
     * The setter takes a TextView but stores it as a View, and the getter returns View, so callers
     * must cast before setting text.
     */
    public void setAdTitleView(TextView adTitleView) {
        this.adTitleView = adTitleView;
    }

    public void setAdSubTitleView(TextView adSubTitleView) {
        this.adSubTitleView = adSubTitleView;
    }

    public void setAdBodyView(TextView adBodyView) {
        this.adBodyView = adBodyView;
    }

    public void setAdActionView(View adActionView) {
        this.adActionView = adActionView;
    }

    public void setAdChoiceView(ViewGroup adChoiceView) {
        this.adChoiceView = adChoiceView;
    }

    public void setAdIconView(ImageView adIconView) {
        this.adIconView = adIconView;
    }

    public void setAdPrimaryView(HSNativeAdPrimaryView adPrimaryView) {
        this.adPrimaryView = adPrimaryView;
    }

    public View getContainerView() {
        return containerView;
    }

    public View getAdTitleView() {
        return adTitleView;
    }

    public View getAdSubTitleView() {
        return adSubTitleView;
    }

    public View getAdBodyView() {
        return adBodyView;
    }

    public View getAdActionView() {
        return adActionView;
    }

    /**
     * Returns the HSNativeAdPrimaryView typed as a ViewGroup, or null before setAdPrimaryView is
     * called.
     */
    public ViewGroup getAdPrimaryView() {
        return adPrimaryView;
    }
}
