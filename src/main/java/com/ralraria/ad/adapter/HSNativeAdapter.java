/*
 * Abstract base for native ads shown as banners; each subclass supplies only the ad provider.
 * loadAd parses the layout style from "adStyle" and creates a native ad through NativeAdManager,
 * using the non-empty ids among "id1" to "id3". It then registers this adapter as the listener and
 * starts loading. When loading succeeds, the style's layout is inflated, its views are filled and
 * bound to the ad, and the result becomes bannerView before success is reported. Callbacks from
 * any ad object other than the current nativeAd are ignored.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralraria.ad.NativeAdStyle;
import com.ralraria.ad.R;
import com.tormerio.nativeads.base.api.BaseNativeAd;
import com.tormerio.nativeads.base.api.NativeAdView;
import com.tormerio.nativeads.base.api.NativeAdManager;
import com.tormerio.nativeads.base.api.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HSNativeAdapter extends HSAdAdapter implements NativeAdListener {
    NativeAdStyle style;
    BaseNativeAd nativeAd;
    NativeAdView nativeAdContainerView;

    protected HSNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    protected abstract BaseNativeAd.AdProvider getVendor();

    /**
     * Collects the ids in the order id1, id2, id3 and skips null or empty ones. For example,
     * id1="A", id2="" and id3="C" give ["A","C"], and if all three are empty the array is empty.
     */
    private String[] getIds() {
        List<String> ids = new ArrayList<>();
        String id = (String) adItem.get("id1");
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
        id = (String) adItem.get("id2");
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
        id = (String) adItem.get("id3");
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    public void loadAd() {
        // The parsed style may be null. That case is only reported, as a failure, once the ad has
        // loaded successfully.
        style = NativeAdStyle.parse(adItem.get("adStyle"));
        BaseNativeAd.AdOptions adOptions = new BaseNativeAd.AdOptions(true, false);
        try {
            nativeAd = NativeAdManager.getInstance().createNativeAd(getContext(), getVendor(), 0.0f, "NativeBanner", adOptions, getIds());
        } catch (NativeAdManager.NativeAdException e) {
            e.printStackTrace();
            adapterDidFail(new Exception("create native ad failed."));
            return;
        }
        if (nativeAd != null) {
            // The listener is registered before loadAd, so no result callback can be missed.
            nativeAd.setListener(this);
            // A false return from loadAd means loading never started, and it is reported at once
            // as a failure.
            if (!nativeAd.loadAd()) {
                adapterDidFail(new Exception("start load failed."));
            }
        } else {
            adapterDidFail(new Exception("create native ad failed."));
        }
    }

    @Override
    public void unloadAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.unloadAd();
    }

    @Override
    public void onNativeAdWillExpire(BaseNativeAd baseNativeAd) {
    }

    @Override
    public void onNativeAdExpired(BaseNativeAd baseNativeAd) {
    }

    @Override
    public void onNativeAdClicked(BaseNativeAd baseNativeAd) {
        // Comparing by identity keeps callbacks from other or earlier native ad objects from
        // triggering notifications for this adapter.
        if (baseNativeAd == nativeAd) {
            adapterDidClickBannerAd();
        }
    }

    @Override
    public void onNativeAdLoadSucceed(BaseNativeAd baseNativeAd) {
        if (baseNativeAd == nativeAd) {
            if (style != null) {
                // The view is inflated without a parent, so it gets its layout parameters only
                // when it is placed in a container.
                View v = LayoutInflater.from(getContext()).inflate(style.getLayoutId(), null);

                // The layout may lack any of these ids. In that case the lookup gives null, and
                // the null is passed on to the container view as is.
                TextView adTitle = (TextView) v.findViewById(R.id.ad_title);
                TextView adSubtitle = (TextView) v.findViewById(R.id.ad_subtitle);
                Button adAction = (Button) v.findViewById(R.id.ad_action);
                ViewGroup adChoiceView = (ViewGroup) v.findViewById(R.id.ad_choice);
                ImageView adIcon = (ImageView) v.findViewById(R.id.ad_icon);

                nativeAdContainerView = NativeAdManager.getInstance().createAdView(getContext(), v);
                nativeAdContainerView.setAdTitleView(adTitle);
                nativeAdContainerView.setAdSubTitleView(adSubtitle);
                nativeAdContainerView.setAdActionView(adAction);
                nativeAdContainerView.setAdChoiceView(adChoiceView);
                nativeAdContainerView.setAdIconView(adIcon);

                // The ad_title view receives the ad's body text. If the body is empty, the view
                // keeps the text from the layout.
                if (adTitle != null && !TextUtils.isEmpty(baseNativeAd.getBody())) {
                    adTitle.setText(baseNativeAd.getBody());
                }
                if (adSubtitle != null) {
                    // The subtitle view prefers the subtitle and falls back to the title.
                    if (!TextUtils.isEmpty(baseNativeAd.getSubtitle())) {
                        adSubtitle.setText(baseNativeAd.getSubtitle());
                    } else if (!TextUtils.isEmpty(baseNativeAd.getTitle())) {
                        adSubtitle.setText(baseNativeAd.getTitle());
                    }
                }
                if (adAction != null && !TextUtils.isEmpty(baseNativeAd.getCallToAction())) {
                    adAction.setText(baseNativeAd.getCallToAction());
                }
                // With no icon URL, the icon is collapsed to zero width while keeping a height
                // that matches the parent.
                if (adIcon != null && TextUtils.isEmpty(baseNativeAd.getIconUrl())) {
                    adIcon.setLayoutParams(new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT));
                }

                // Binding happens after the texts are set and before bannerView is assigned and
                // success is reported, so whoever receives the success notification gets a view
                // that is already bound.
                baseNativeAd.bindView(getContext(), nativeAdContainerView);

                bannerView = nativeAdContainerView;
                adapterDidFinishLoading();
            } else {
                adapterDidFail(new Exception("no ad style found."));
            }
        }
    }

    @Override
    public void onNativeAdLoadFailed(BaseNativeAd baseNativeAd, int code, String errorMessage) {
        if (baseNativeAd == nativeAd) {
            // The error code is dropped, and only the message is carried in the exception.
            adapterDidFail(new Exception(errorMessage));
        }
    }
}
