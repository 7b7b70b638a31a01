/*
 * Loads a Smaato banner using the numeric publisher id ("id1") and adspace id ("id2"), plus the
 * location and keywords when present. The banner is stored as bannerView. Two listeners are
 * registered: one reports load success or failure, and the other reports landing-page opening and
 * closing to the base adapter. Auto-reload is turned off before the single asynchronous load
 * starts.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.util.Map;

public class HSSmaatoAdapter extends HSAdAdapter {
    protected HSSmaatoAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected void loadAd() {
        String publisherId = (String) adItem.get("id1");
        String adspaceId = (String) adItem.get("id2");
        BannerView bv = new BannerView(getContext());
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id. Nothing in
        // this method catches it.
        bv.getAdSettings().setPublisherId(Integer.parseInt(publisherId));
        bv.getAdSettings().setAdspaceId(Integer.parseInt(adspaceId));
        if (location != null) {
            bv.getUserSettings().setLatitude(location.getLatitude());
            bv.getUserSettings().setLongitude(location.getLongitude());
        }
        if (keywords != null) {
            bv.getUserSettings().setKeywordList(keywords);
        }
        bannerView = bv;
        bv.addAdListener(new AdListenerInterface() {
            @Override
            public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed {
                // A received banner with ERROR status becomes a failure whose message is
                // "code:message". For example, code "X" with message "Y" gives "X:Y". Any other
                // status counts as success.
                if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                    adapterDidFail(new Exception(receivedBannerInterface.getErrorCode() + ":" + receivedBannerInterface.getErrorMessage()));
                } else {
                    adapterDidFinishLoading();
                }
            }
        });
        bv.setBannerStateListener(new BannerStateListener() {
            @Override
            public void onWillOpenLandingPage(BaseView baseView) {
                adapterDidClickBannerAd();// 点击
                adapterWillPresentFullscreenAd();// 弹出广告页
            }

            @Override
            public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {
                adapterDidDismissFullscreenAd();// 关闭广告页
            }
        });
        // Auto-reload is turned off and the load starts only after both listeners are registered,
        // so each loadAd call performs exactly one request whose result is observed.
        bv.setAutoReloadEnabled(false);
        bv.asyncLoadNewBanner();
    }
}
