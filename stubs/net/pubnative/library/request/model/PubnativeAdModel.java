// Stand-in for the Pubnative library's ad model; not the real SDK. Its texts are made from the
// request; it has no images and no offer page, so a click on the tracked view is only logged.
// Tracking confirms the impression on the main thread.
package net.pubnative.library.request.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class PubnativeAdModel {

    public interface Listener {
        void onImpressionConfirmed();

        void onTrackingFailed(String message);
    }

    private final String appToken;
    private final String endpoint;
    private View trackedView;

    public PubnativeAdModel(String appToken, String endpoint) {
        this.appToken = appToken;
        this.endpoint = endpoint;
    }

    public String getTitle() {
        return "Pubnative " + endpoint.toLowerCase() + " ad";
    }

    public String getDescription() {
        return "App token " + appToken;
    }

    public String getIconUrl() {
        return "";
    }

    public String getBannerUrl() {
        return "";
    }

    public String getCtaText() {
        return "Download";
    }

    public void startTracking(View view, final Listener listener) {
        trackedView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Pubnative", "click, app token " + appToken);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onImpressionConfirmed();
            }
        });
    }

    public void stopTracking() {
        if (trackedView != null) {
            trackedView.setOnClickListener(null);
            trackedView = null;
        }
    }
}
