// Stand-in for the BravoTra SDK's banner view (com.bravotra.sdk.Banner); not the real SDK. A load first
// fetches the device's advertising id with the SDK's GetAdvertisingIdTask, then answers on the main
// thread: an empty inventory hash fails, otherwise the view shows the hash, the size and the
// advertising id the ad was requested for. A click reports the click.
package com.bravotra.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    private final int width;
    private final int height;
    private String inventoryHash;
    private BannerListener listener;
    private boolean loaded;
    private boolean destroyed;

    public Banner(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        setBackgroundColor(0xFFB71C1C);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setMinHeight(Math.round(height * getResources().getDisplayMetrics().density));
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    /** The stand-in serves the requested size, which fits whether or not the size is strict. */
    public void setStrictSize(boolean strictSize) {
    }

    /** The stand-in loads once only, whatever the refresh. */
    public void setRefresh(int refresh) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        new GetAdvertisingIdTask(getContext()) {
            @Override
            protected void onPostExecute(String advertisingId) {
                BannerListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                if (TextUtils.isEmpty(inventoryHash)) {
                    l.onBannerError(Banner.this, new Exception("Empty inventory hash"));
                    return;
                }
                setText("BravoTra ad " + inventoryHash + " " + width + "x" + height + " for " + advertisingId);
                loaded = true;
                l.onBannerLoaded(Banner.this);
            }
        }.execute();
    }

    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        BannerListener l = listener;
        if (loaded && !destroyed && l != null) {
            l.onBannerClicked(this);
        }
        return handled;
    }
}
