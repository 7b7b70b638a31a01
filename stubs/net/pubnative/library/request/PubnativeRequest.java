// Stand-in for the Pubnative library's ad request; not the real SDK. start() reports the start at
// once and answers later on the main thread: without an app_token it fails, otherwise it delivers
// one ad made from the request's parameters.
package net.pubnative.library.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.pubnative.library.request.model.PubnativeAdModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubnativeRequest {

    public enum Endpoint {
        NATIVE
    }

    public interface Listener {
        void onPubnativeRequestLoadStart(PubnativeRequest request);

        void onPubnativeRequestLoadFinish(PubnativeRequest request, List<PubnativeAdModel> ads);

        void onPubnativeRequestLoadFail(PubnativeRequest request, Exception exception);
    }

    private final Map<String, String> parameters = new HashMap<>();

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void start(Context context, final Endpoint endpoint, final Listener listener) {
        listener.onPubnativeRequestLoadStart(this);
        final String appToken = parameters.get("app_token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appToken)) {
                    listener.onPubnativeRequestLoadFail(PubnativeRequest.this, new Exception("Missing app_token"));
                } else {
                    listener.onPubnativeRequestLoadFinish(PubnativeRequest.this,
                            Collections.singletonList(new PubnativeAdModel(appToken, endpoint.name())));
                }
            }
        });
    }
}
