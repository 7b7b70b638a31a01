// Stand-in for the InMobi SDK's banner view (IMBanner); not the real SDK. A load answers later on the
// main thread: an empty app id fails, otherwise the view shows the app id and the slot size code.
// A click reports the interaction, shows the ad's screen, leaves the app and dismisses the screen.
package com.inmobi.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Collections;

public class IMBanner extends TextView {
    private final String appId;
    private final int slotSize;
    private IMBannerListener listener;
    private String keywords;
    private boolean loaded;
    private boolean destroyed;

    public IMBanner(Activity activity, String appId, int slotSize) {
        super(activity);
        this.appId = appId;
        this.slotSize = slotSize;
        setBackgroundColor(0xFFE65100);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }

    /** The stand-in loads once only, whatever the interval. */
    public void setRefreshInterval(int refreshInterval) {
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IMBannerListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId)) {
                    l.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                    return;
                }
                setText("InMobi ad " + appId + " slot " + slotSize + (keywords == null ? "" : " " + keywords));
                loaded = true;
                l.onBannerRequestSucceeded(IMBanner.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        IMBannerListener l = listener;
        if (loaded && !destroyed && l != null) {
            l.onBannerInteraction(this, Collections.<String, String>emptyMap());
            l.onShowBannerScreen(this);
            l.onLeaveApplication(this);
            l.onDismissBannerScreen(this);
        }
        return handled;
    }
}
