// Stand-in for the Smaato SDK's banner view (com.smaato.soma.BannerView); not the real SDK. A load
// answers later on the main thread: a publisher or adspace id that is not positive gives an ERROR
// banner, otherwise the view shows both ids. A click opens and closes the landing page.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
    private BannerStateListener bannerStateListener;
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(0xFF00695C);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    /** The stand-in loads only when asked, whatever this flag. */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The ids are checked on the device instead of by an ad server as in the real SDK,
                // so any two positive ids succeed.
                final boolean valid = adSettings.publisherId > 0 && adSettings.adspaceId > 0;
                if (valid) {
                    setText("Smaato ad " + adSettings.publisherId + "/" + adSettings.adspaceId
                            + (userSettings.keywordList == null ? "" : " " + userSettings.keywordList));
                    loaded = true;
                }
                ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                    @Override
                    public BannerStatus getStatus() {
                        return valid ? BannerStatus.SUCCESS : BannerStatus.ERROR;
                    }

                    @Override
                    public String getErrorCode() {
                        return valid ? null : "INVALID_ID";
                    }

                    @Override
                    public String getErrorMessage() {
                        return valid ? null : "publisher and adspace ids must be positive";
                    }
                };
                AdDownloaderInterface downloader = new AdDownloaderInterface() {
                };
                for (AdListenerInterface listener : adListeners) {
                    try {
                        listener.onReceiveAd(downloader, banner);
                    } catch (AdReceiveFailed e) {
                        Log.w("SmaatoStandIn", "ad listener failed", e);
                    }
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        BannerStateListener listener = bannerStateListener;
        if (loaded && listener != null) {
            // No landing page is shown: both callbacks come at once, whereas the real view keeps
            // the page open until the user closes it.
            listener.onWillOpenLandingPage(this);
            try {
                listener.onWillCloseLandingPage(this);
            } catch (ClosingLandingPageFailed e) {
                Log.w("SmaatoStandIn", "state listener failed", e);
            }
        }
        return handled;
    }
}
