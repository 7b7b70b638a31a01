// Stand-in for the Millennial Media SDK's inline banner (its name is b_2 in the SDK the app uses, with
// nested a_2 ad size, d request, e error status and f listener); not the real SDK. A request answers
// later on the main thread: an empty placement id fails, otherwise a view showing the placement id,
// the size and the app info's site id is put into the container. A click on it reports the click and
// leaving the app.
package com.millennialmedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class b_2 {

    /** Ad size in dp. */
    public static class a_2 {
        public static final a_2 c = new a_2(320, 50);
        public static final a_2 d = new a_2(468, 60);
        public static final a_2 f = new a_2(728, 90);

        final int width;
        final int height;

        a_2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Request: size and keywords. */
    public static class d {
        a_2 size = a_2.c;
        String keywords;

        public void a(a_2 size) {
            this.size = size;
        }

        public void a(String keywords) {
            this.keywords = keywords;
        }
    }

    /** Error status of a failed request. */
    public static class e {
        private final String description;

        e(String description) {
            this.description = description;
        }

        public String a() {
            return description;
        }
    }

    public interface f {
        void onRequestSucceeded(b_2 ad);

        void onRequestFailed(b_2 ad, e errorStatus);

        void onClicked(b_2 ad);

        void onResize(b_2 ad, int width, int height);

        void onResized(b_2 ad, int width, int height, boolean toOriginalSize);

        void onExpanded(b_2 ad);

        void onCollapsed(b_2 ad);

        void onAdLeftApplication(b_2 ad);
    }

    private final String placementId;
    private final ViewGroup container;
    private f listener;

    private b_2(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    /** Creates the inline ad for a placement; it fails when the SDK was not initialized. */
    public static b_2 a(String placementId, ViewGroup container) throws com.millennialmedia.d {
        if (com.millennialmedia.f.activity == null) {
            throw new com.millennialmedia.d("SDK not initialized");
        }
        return new b_2(placementId, container);
    }

    public void a(f listener) {
        this.listener = listener;
    }

    /** The stand-in loads once only, whatever the refresh interval. */
    public void a(int refreshInterval) {
    }

    public void a(final d request) {
        final com.millennialmedia.a_2 appInfo = com.millennialmedia.f.appInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onRequestFailed(b_2.this, new e("Invalid placement id"));
                    return;
                }
                TextView adView = new TextView(container.getContext());
                adView.setBackgroundColor(0xFF6A1B9A);
                adView.setTextColor(Color.WHITE);
                adView.setGravity(Gravity.CENTER);
                adView.setText("Millennial ad " + placementId + " " + request.size.width + "x" + request.size.height
                        + (appInfo == null ? "" : " site " + appInfo.siteId)
                        + (request.keywords == null ? "" : " " + request.keywords));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClicked(b_2.this);
                            listener.onAdLeftApplication(b_2.this);
                        }
                    }
                });
                float density = container.getResources().getDisplayMetrics().density;
                container.removeAllViews();
                container.addView(adView, new FrameLayout.LayoutParams(Math.round(request.size.width * density),
                        Math.round(request.size.height * density), Gravity.CENTER));
                listener.onRequestSucceeded(b_2.this);
            }
        });
    }
}
