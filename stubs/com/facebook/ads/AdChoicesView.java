// Stand-in for the Facebook Audience Network SDK's AdChoices badge; not the real SDK. It shows an
// "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
    }
}
