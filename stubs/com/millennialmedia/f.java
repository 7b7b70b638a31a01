// Stand-in for the Millennial Media SDK's set-up class (its name is f in the SDK the app uses); not
// the real SDK. a(Activity) initializes the SDK; a(a_2) sets the app info later requests carry.
package com.millennialmedia;

import android.app.Activity;

public final class f {
    static Activity activity;
    static a_2 appInfo;

    private f() {
    }

    public static void a(Activity activity) {
        f.activity = activity;
    }

    public static void a(a_2 appInfo) {
        f.appInfo = appInfo;
    }
}
