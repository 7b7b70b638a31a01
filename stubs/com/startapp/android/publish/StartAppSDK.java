// Stand-in for the StartApp SDK's initialisation; not the real SDK. It keeps the developer and app
// ids that the native ads are requested with.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    private static String developerId;
    private static String appId;

    public static void init(Context context, String devId, String applicationId, boolean returnAds) {
        developerId = devId;
        appId = applicationId;
    }

    public static String getDeveloperId() {
        return developerId;
    }

    public static String getAppId() {
        return appId;
    }
}
