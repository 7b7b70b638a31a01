// Stand-in for the Facebook Audience Network SDK's settings; not the real SDK. Test devices change
// nothing in the stand-in.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceId) {
    }
}
