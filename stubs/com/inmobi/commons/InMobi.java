// Stand-in for the InMobi SDK's entry point (com.inmobi.commons.InMobi); not the real SDK.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    private InMobi() {
    }

    /** The stand-in needs no set-up: its banners take their app id themselves. */
    public static void initialize(Activity activity, String appId) {
    }
}
