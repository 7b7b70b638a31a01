/*
 * Fetches one native ad from a remote ad server over HTTP and exposes its fields through the
 * shared native ad base class. loadAd checks the rate limiter, marks the state as requesting and
 * arms a delayed timeout message. On the shared executor it then builds a request URL from device
 * data (createRequestUrl, fetchAdvertisingId, getLocalIpAddress), sends it, and turns the XML body
 * into ApplovinNativeInfo records with parseServerResponse. The first record is kept in the
 * nativeInfo field, which the getters, click registration and media display all read, and
 * connection error codes pass through mapErrorCode before a failure is reported.
 * registerClickableViews and displayAdMedia read nativeInfo without a null check, so they expect a
 * load to have completed.
 */
package com.tormerio.nativeads.base.applovin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.HttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.NativeAdManager;
import com.tormerio.nativeads.base.RegionManager;
import com.tormerio.nativeads.base.RequestRateLimiter;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Applovin native ad wrapper
 */
public class ApplovinNativeAd extends BaseNativeAd {

    /**
     * Sent as the sdk_key query parameter of every request URL built by createRequestUrl.
     */
    private String sdkKey;

    /**
     * First ad record from the latest parsed response. It is null until a load succeeds, and the
     * getters return an empty string while it is null.
     */
    private ApplovinNativeInfo nativeInfo;
    /**
     * When true, createRequestUrl appends require=video to the query.
     */
    private boolean requireVideo = false;

    public ApplovinNativeAd(Context context, String sdkKey, long expireMills, float cpmValue, String placement, RequestRateLimiter controller
            , BaseNativeAd.AdOptions option) {
        super(context, expireMills, cpmValue, placement, controller, option);
        this.sdkKey = sdkKey;
    }

    /**
     * Reports true with no runtime check.
     */
    public static boolean isSdkAvailable() {
        return true;
    }

    @Override
    public boolean loadAd() {
        HSLogger.d("HSLog.ApplovinNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        if (!controller.canFetch()) {
            return false;
        }
        state = BaseNativeAd.AdState.AD_REQUESTING;
        // 102 is the request timeout message, fired after 60 seconds
        stateHandler.sendEmptyMessageDelayed(102, 60000L);
        HSLogger.d("HSLog.ApplovinNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");


        // The URL building and HTTP call run on the manager's executor, so loadAd does not block
        // its caller.
        NativeAdManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HSLogger.d("HSLog.ApplovinNativeAd", "load().run(), start request applovin api native Ad");
                String requestUrl = createRequestUrl();
                HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run(), the requestUrl is " + requestUrl);
                HttpConnection hsHttpConnection = new HttpConnection(requestUrl);
                hsHttpConnection.setConnectionListener(new HttpConnection.HttpConnectionListener() {
                    @Override
                    public void onConnectionFinished(HttpConnection connection) {
                        HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), Load Success!");
                        // The pending timeout is cancelled first, so the timeout message cannot
                        // also fire for a request whose result is already being handled.
                        stateHandler.removeMessages(102);
                        if (connection == null) {
                            HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), hsHttpConnection == null, Return!");
                            state = BaseNativeAd.AdState.BLANK;
                            notifyLoadFailed(2, "Required The Server Of Applovin Failed, hsHttpConnection is Null!");
                        } else {
                            // The whole body is held as a byte array and wrapped in a stream for
                            // the pull parser, which closes the stream when it is done.
                            InputStream inputStream = new ByteArrayInputStream(connection.getBody());
                            HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), hsHttpConnection.getBody() = " + connection.getBody().toString());
                            List<ApplovinNativeInfo> nativeInfoList = null;
                            // parseServerResponse already catches parse errors and returns the ads
                            // it completed. This catch therefore covers exceptions raised outside
                            // its inner try, such as creating the parser.
                            try {
                                nativeInfoList = parseServerResponse(inputStream);
                            } catch (Exception e) {
                                e.printStackTrace();
                                state = BaseNativeAd.AdState.BLANK;
                                notifyLoadFailed(6, "Resolve The Applovin API Ad Server's Response Failed.");
                                return;
                            }
                            HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), nativeInfoList.size() = ( " + nativeInfoList.size()
                                    + " ) nativeInfoList.get(0) = " + (nativeInfoList.isEmpty() ? null : nativeInfoList.get(0)));
                            // An empty list means no Ad element was completed. For example, a body
                            // that breaks before its first closing Ad tag yields zero entries.
                            if (nativeInfoList.size() < 1) {
                                HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), the size of nativeInfoList is zero, Return!");
                                state = BaseNativeAd.AdState.BLANK;
                                notifyLoadFailed(6, "Resolve The Applovin API Ad Server's Response Failed. nativeInfoList's Size is 0");
                            } else {
                                // Only the first ad is used, and any further Ad elements in the
                                // response are ignored.
                                nativeInfo = nativeInfoList.get(0);
                                // The list can hold null when an Ad end tag arrives without a
                                // matching start tag, because parseServerResponse appends its
                                // current record whatever it is.
                                if (nativeInfo == null) {
                                    HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFinished(), the first nativeInfo object " +
                                            "of the nativeInfoList is null , Return!");
                                    state = BaseNativeAd.AdState.BLANK;
                                    notifyLoadFailed(6, "The Applovin API Ad From The Resolve Result Is Null.");
                                } else {
                                    // From here the load continues in prepareMedia, driven by the
                                    // ad options' autoPlay/muted flags. State is not set to BLANK on this
                                    // path.
                                    prepareMedia(adOptions.autoPlay, adOptions.muted);
                                }
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(HttpConnection connection, HSError hsError) {
                        HSLogger.d("HSLog.ApplovinNativeAd", "loadAd().run().onConnectionFailed(), Applovin Native Ad Request Failed!");
                        stateHandler.removeMessages(102);
                        state = BaseNativeAd.AdState.BLANK;
                        if (hsError == null) {
                            notifyLoadFailed(1, "ApplovinNativeAd Unknow Error, HSError is null! Return!");
                        } else {
                            notifyLoadFailed(mapErrorCode(hsError.getCode()), hsError.getMessage());
                        }
                    }
                });
                hsHttpConnection.execute();
            }
        });
        controller.recordRequest();
        return true;
    }

    @Override
    public BaseNativeAd.AdProvider getProvider() {
        return BaseNativeAd.AdProvider.APPLOVIN;
    }

    @Override
    public String getTitle() {
        return nativeInfo == null ? "" : nativeInfo.getDescription();
    }

    @Override
    public String getBody() {
        return nativeInfo == null ? "" : nativeInfo.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Once an ad is loaded, this and the other URL getters return null rather than an empty string
     * if the response lacked that element.
     */
    @Override
    public String getIconUrl() {
        return nativeInfo == null ? "" : nativeInfo.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return nativeInfo == null ? "" : nativeInfo.getImageUrl();
    }

    @Override
    public String getVideoUrl() {
        return nativeInfo == null ? "" : nativeInfo.getVideoUrl();
    }

    @Override
    public String getCallToAction() {
       return nativeInfo == null ? "" : nativeInfo.getCallToAction();
    }

    @Override
    protected void registerClickableView(View clickableView) {
        // Passes no extra views, so only clickableView itself receives a click listener.
        registerClickableViews(clickableView, null);
    }

    @Override
    protected void registerClickableViews(final View clickableView, List<View> clickableViews) {
        HSLogger.d("HSLog.ApplovinNativeAd", "startTracking()");
        NativeAdManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run()");
                // Reads nativeInfo when the executor runs the task, so a load must have set it by
                // then.
                HttpConnection hsHttpConnection = new HttpConnection(nativeInfo.getImpressionUrl());
                hsHttpConnection.setConnectionListener(new HttpConnection.HttpConnectionListener() {
                    @Override
                    public void onConnectionFinished(HttpConnection hsHttpConnection) {
                        HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFinished()");
                        if (hsHttpConnection == null) {
                            HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFinished(), hsHttpConnection is null");
                        } else {
                            HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFinished(), hsHttpConnection.getResponseCode() = " + hsHttpConnection.getResponseCode());
                            // Only a 200 response is logged as a success. Other codes and failures
                            // are only logged, with no retry and no listener callback.
                            if (hsHttpConnection.getResponseCode() == 200) {
                                HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFinished(), Send Impression Url Success!");
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(HttpConnection hsHttpConnection, HSError hsError) {
                        HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFailed()");
                        if (hsError == null) {
                            HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFailed(), hsError is null");
                        } else {
                            HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().run().onConnectionFailed(), hsError.getMessage() = " + hsError.getMessage());
                        }
                    }
                });
                hsHttpConnection.execute();
            }
        });

        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().onClick()");
                // The null check happens at tap time, so a view tapped before any ad is loaded
                // does nothing.
                if (nativeInfo == null) {
                    HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().onClick(), nativeInfo is null");
                } else {
                    HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().onClick(), nativeInfo.getClickUrl() = " + nativeInfo.getClickUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeInfo.getClickUrl()));
                    if (context == null) {
                        HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().onClick(), context is null");
                    } else {
                        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a context that
                        // is not an Activity throws. The flag is added because context can be an
                        // application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        HSLogger.d("HSLog.ApplovinNativeAd", "startTracking().onClick(), startActivity()");
                    }
                }
            }
        });

    }

    @Override
    protected void unregisterClickableView(View clickableView) {
        // Accepts null and only clears the click listener. An impression that was already sent is
        // not undone.
        if (clickableView != null) {
            clickableView.setOnClickListener(null);
        }
    }

    @Override
    protected void displayAdMedia(Context context, HSNativeAdPrimaryView adMediaView) {
        HSLogger.d("HSLog.ApplovinNativeAd", "handleAdMediaDisplay()");
        if (TextUtils.isEmpty(nativeInfo.getVideoUrl())) {
            adMediaView.fillNormalImageView(context, getImageFileUri(), getImageUrl());
        } else {
            if (!TextUtils.isEmpty(getVideoFileUri())) {
                adMediaView.fillVideoView(context, getVideoFileUri(), getImageFileUri(), getImageUrl(), nativeInfo.getCompletionUrl());
            } else {
                adMediaView.fillNormalImageView(context, getImageFileUri(), getImageUrl());
            }
        }
        HSLogger.d("HSLog.ApplovinNativeAd", "handleAdMediaDisplay(), Applovin Native Ad Can't Display, Both Uri And Url Are Null Or Empty!");
    }

    /**
     * Builds the GET query by plain concatenation. Only the device model is URL-encoded, and the
     * other values go in raw. The locale parameter joins language and country with an underscore,
     * so language en and country US give locale=en_US.
     */
    private String createRequestUrl() {
        String requestUrl;
        String urlPackageName = context.getPackageName();
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), packageName = " + urlPackageName);

        // Only the executor task in loadAd calls this method. The advertising ID lookup blocks,
        // and the Play services library rejects that call on the main thread.
        String advertisingID = fetchAdvertisingId();
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), advertisingID = " + advertisingID);

        String deviceModel;
        // UTF-8 is a standard charset on every Java platform, so the fallback only satisfies the
        // checked exception.
        try {
            deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            deviceModel = "Google";
        }
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), deviceModel = " + deviceModel);

        String phoneBrand = "Google";
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), brand = " + phoneBrand);

        String os = Build.VERSION.RELEASE;
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), osVersion = " + os);

        String deviceIP = getLocalIpAddress();
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), deviceIp = " + deviceIP);

        String countryTag = RegionManager.getInstance().getCountryCode();
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), countryCode = " + countryTag);

        String languageTag = Locale.getDefault().getLanguage();
        HSLogger.d("HSLog.ApplovinNativeAd", "createRequestUrl(), language = " + languageTag);

        // The base address is looked up in HSConfig under the keys nativeAdsBase, applovin and
        // url, and the query string is appended after it.
        requestUrl = HSConfig.optString("https://a.applovin.com/ad", "nativeAdsBase", "applovin", "url") + "?sdk_key=" + sdkKey + "&package_name=" + urlPackageName + "&format=nast" +
                "&platform=android&size=NATIVE&idfa=" + advertisingID + "&model=" + deviceModel + "&brand=" + phoneBrand + "&os="
                + os + "&device_ip=" + deviceIP + "&locale=" + languageTag + "_" + countryTag;

        // Appended after the rest of the query, so it only adds a parameter and never changes the
        // earlier ones.
        if (requireVideo) {
            requestUrl += "&require=video";
        }
        return requestUrl;
    }

    /**
     * Returns an empty string when the Play services class is absent, when the lookup yields no
     * info, or when any exception is thrown. Otherwise it returns whatever ID the library reports.
     */
    private String fetchAdvertisingId() {
        String id = "";
        try {
            // Probing by name first means a missing library produces an empty ID instead of a
            // class loading error at the call below.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e1) {
            return "";
        }
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo == null) {
                HSLogger.d("HSLog.ApplovinNativeAd", "getAdvertisingId(), idInfo is null");
                return "";
            }
            id = idInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            HSLogger.d("HSLog.ApplovinNativeAd", "getLocalIP(), catch SocketException, e.toString() = " + ex.toString());
        }
        return "";
    }

    /**
     * Streams through the XML once. A start Ad tag creates a fresh record, the known child tags
     * fill it in, and an end Ad tag appends it to the list and resets it. Child tags outside any
     * Ad are read but discarded. On any exception the method returns the ads completed so far, so
     * two good Ads followed by a broken third give a list of two. The stream is closed in finally
     * on every path.
     */
    private List<ApplovinNativeInfo> parseServerResponse(InputStream inputStream) {
        HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), inputStream = " + inputStream);
        XmlPullParser parser = Xml.newPullParser();
        List<ApplovinNativeInfo> nativeInfoList = new ArrayList<>();
        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), eventType = " + eventType);
            // The record being filled in. It is null outside an Ad element, which is why every
            // setter call below is guarded.
            ApplovinNativeInfo nativeInfo = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                HSLogger.d("HSLog.ApplovinNativeAd", "while start, eventType = " + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), START_TAG, parser.getName() = " + parser.getName());
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), Tag is Ad, create new ApplovinNativeInfo");
                            nativeInfo = new ApplovinNativeInfo();
                            // This break leaves the switch, not the loop, so parser.next() still
                            // runs.
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Image")) {
                            // Image elements are told apart by their type attribute. A main image
                            // sets the image URL, an icon sets the icon URL, and any other type is
                            // skipped.
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                String imageUrl;
                                // nextText reads up to the element's end tag, so that END_TAG
                                // never reaches the switch below. The loop's next() then moves
                                // past it.
                                imageUrl = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), imageUrl = " + imageUrl);
                                if (nativeInfo != null) {
                                    nativeInfo.setImageUrl(imageUrl);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "icon")) {
                                String iconUrl;
                                iconUrl = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), iconUrl = " + iconUrl);
                                if (nativeInfo != null) {
                                    nativeInfo.setIconUrl(iconUrl);
                                }
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Video")) {
                            String videoUrl;
                            videoUrl = parser.nextText();
                            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), videoUrl = " + videoUrl);
                            if (nativeInfo != null) {
                                nativeInfo.setVideoUrl(videoUrl);
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Text")) {
                            // The Text type attribute selects the field. headline sets the title,
                            // main sets the description, cta sets the call to action and rating
                            // sets the rating, and other types are skipped.
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "headline")) {
                                String title;
                                title = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), title = " + title);
                                if (nativeInfo != null) {
                                    nativeInfo.setTitle(title);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                String description;
                                description = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), description = " + description);
                                if (nativeInfo != null) {
                                    nativeInfo.setDescription(description);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "cta")) {
                                String callToAction;
                                callToAction = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), callToAction = " + callToAction);
                                if (nativeInfo != null) {
                                    nativeInfo.setCallToAction(callToAction);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "rating")) {
                                String rating;
                                rating = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), rating = " + rating);
                                if (nativeInfo != null) {
                                    // Non-numeric text such as "4.5 stars" makes Float.valueOf
                                    // throw. Parsing then stops in the outer catch, keeping only
                                    // Ads already completed and dropping the current one.
                                    nativeInfo.setRating(Float.valueOf(rating));
                                }
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Action")) {
                            String clickUrl;
                            clickUrl = parser.nextText();
                            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), clickUrl = " + clickUrl);
                            if (nativeInfo != null) {
                                nativeInfo.setClickUrl(clickUrl);
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Tracker")) {
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "impression")) {
                                String impression;
                                impression = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), impression = " + impression);
                                if (nativeInfo != null) {
                                    nativeInfo.setImpressionUrl(impression);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "completion")) {
                                String completion;
                                completion = parser.nextText();
                                HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), completion = " + completion);
                                if (nativeInfo != null) {
                                    nativeInfo.setCompletionUrl(completion);
                                }
                            }
                        }
                        // Reached by the Tracker branch and by any unrecognised start tag, and
                        // both only leave the switch.
                        break;

                    case XmlPullParser.END_TAG:
                        HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), END_TAG, parser.getName() = " + parser.getName());
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            // Appended even when nativeInfo is null because no start Ad tag was
                            // seen. loadAd guards against that null entry.
                            nativeInfoList.add(nativeInfo);
                            nativeInfo = null;
                        }
                        break;
                    default:
                        HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), default:");
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), catch{}, e.toString() = " + e.toString());
            // Returning here still runs the finally block, so the stream is closed on the error
            // path as well.
            return nativeInfoList;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            HSLogger.d("HSLog.ApplovinNativeAd", "resolveApplovinServerResponse(), finally{}");
        }
        return nativeInfoList;
    }

    // Maps connection error codes to the ad failure codes
    private int mapErrorCode(int errorCode) {
        // Any code not listed yields 1. -105, -104 and -102 all map to 6, -103 maps to 7 and -101
        // maps to 11.
        int adErrorType = 1;
        switch (errorCode) {
            case -105:
                adErrorType = 6;
                break;
            case -104:
                adErrorType = 6;
                break;
            case -103:
                adErrorType = 7;
                break;
            case -102:
                adErrorType = 6;
                break;
            case -101:
                adErrorType = 11;
                break;
            default:
                break;
        }
        return adErrorType;
    }

    /**
     * Holds one parsed ad and is filled in only by parseServerResponse. Fields stay null when the
     * response lacks their element, and rating stays 0.
     */
    private class ApplovinNativeInfo {

        private String imageUrl;
        private String iconUrl;
        private String videoUrl;
        private String title;
        private String description;
        private String callToAction;
        private String clickUrl;
        private String impressionUrl;
        private String completionUrl;
        private float rating;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCallToAction(String callToAction) {
            this.callToAction = callToAction;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public void setImpressionUrl(String impressionUrl) {
            this.impressionUrl = impressionUrl;
        }

        public void setCompletionUrl(String completion) {
            this.completionUrl = completion;
        }


        public String getImageUrl() {
            return imageUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public String getCompletionUrl() {
            return completionUrl;
        }

        @Override
        public String toString() {
            return "ApplovinNativeInfo ad:\n-----------------------------------------------\n" +
                    " imageUrl = " + imageUrl + "\n iconUrl = " + iconUrl +
                    "\n videoUrl = " + videoUrl + "\n title = " + title + "\n description = " + description +
                    "\n callToAction = " + callToAction + "\n rating = " + rating + "\n clickUrl = " + clickUrl +
                    "\n impressionUrl = " + impressionUrl + "\n completionUrl = " + completionUrl +
                    "\n-----------------------------------------------\n";
        }
    }
}
