/*
 * Fills one FrameLayout slot with an ad's main creative: a static image, a Facebook MediaView
 * bound to a NativeAd, or a VideoView laid over that image. Each fill method clears this layout's
 * children and reuses child views that are created lazily and kept in fields, first detaching a
 * reused child from any earlier parent. Images load through the shared ImageLoader singleton with
 * one static set of display options. When a video finishes it hides itself and sends an impression
 * request through HttpConnection on the NativeAdManager executor.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.connection.HttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.NativeAdManager;
import com.tormerio.nativeads.base.facebook.FacebookNativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * NativeAd 主图展示模块， 包括普通图片展示 和 (Facebook)专属视频 和 Video播放
 */
public class HSNativeAdPrimaryView extends FrameLayout {

    /**
     * Static, so every instance shares the same options object built once in the static block
     * below.
     */
    private static DisplayImageOptions displayOptions;
    private ImageView normalImageView;
    private VideoView videoView;
    private MediaView mediaView;

    static {
        // Images are cached in memory only and never written to the disk cache.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
    }

    public HSNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSNativeAdPrimaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Loads from the local file URI first and uses the remote URL only when that is empty or fails
     * to load.
     */
    public void fillNormalImageView(final Context context , final String imageFileUri, final String imageUrl) {

        HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView(), imageFileUri = " + imageFileUri
            + "  | imageUrl = " + imageUrl);

        // Returning here leaves whatever this layout already shows in place, because
        // removeAllViews has not run yet.
        if (TextUtils.isEmpty(imageFileUri) && TextUtils.isEmpty(imageUrl)) {
            HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView(), Both imageFileUri and imageUrl are null or empty! Return!");
            return;
        }

        removeAllViews();
        if (normalImageView == null) {
            normalImageView = new ImageView(context);
        }
        // A View can have only one parent and addView throws IllegalStateException otherwise, so a
        // reused ImageView still attached elsewhere is freed by clearing its old parent.
        ViewParent viewParent = normalImageView.getParent();
        if (viewParent != null && (viewParent instanceof ViewGroup)) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        addView(normalImageView);

        // With a file URI present, imageUrl is only retried from onLoadingFailed; without one,
        // imageUrl is loaded directly in the else branch.
        if (!TextUtils.isEmpty(imageFileUri)) {
            ImageLoader.getInstance().displayImage(imageFileUri, normalImageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingStarted(), normalImageDisplay imageUri = " + imageUri);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), normalImageDisplay imageUri = " + imageUri + " | failReason = " + failReason);
                    // This retry passes no listener, so whether the URL load succeeds or fails is
                    // not logged.
                    ImageLoader.getInstance().displayImage(imageUrl, normalImageView,displayOptions);
                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), use imageUrl to Display Secondly!");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingComplete(), normalImageDisplay imageUri = " + imageUri);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingCancelled(), normalImageDisplay imageUri = " + imageUri);
                }
            });

        } else {
            ImageLoader.getInstance().displayImage(imageUrl, normalImageView, displayOptions);
        }
    }


    /**
     * imageUrl is only logged here; the MediaView takes its content from nativeAd.
     */
    public void fillFacebookMediaView(Context context , String imageUrl, NativeAd nativeAd) {

        HSLogger.log("HSLog.NativeAdPrimaryView", "fillFacebookMediaView(), uri = " + imageUrl);
        removeAllViews();

        // Without the Facebook SDK, debug logging turns the problem into a RuntimeException;
        // otherwise the method returns with this layout already emptied by removeAllViews above.
        if (!FacebookNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                throw new RuntimeException("Facebook sdk is not found");
            }
            return;
        }

        if (mediaView == null) {
            mediaView = new MediaView(context);
        }
        ViewParent viewParent = mediaView.getParent();
        if (viewParent != null && (viewParent instanceof ViewGroup)) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        addView(mediaView);
        // The NativeAd is bound only after the MediaView is attached to this layout.
        mediaView.setNativeAd(nativeAd);

    }

    /**
     * Shows the image first as a backdrop, because FrameLayout draws later-added children on top,
     * so the video covers the image and hiding the video on completion reveals the image again.
     */
    public void fillVideoView(Context context, final String videoUri, String imageFileUri, String imageUrl, final String impressionUrl) {

        HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView(), videoUri = " + videoUri);
        fillNormalImageView(context, imageFileUri, imageUrl);

        if (videoView == null) {
            videoView = new VideoView(context);
            // Layout params are set only when the VideoView is created, since the same instance is
            // reused on later calls.
            videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Listeners set on every call replace the earlier ones, so a completion reports the
        // impressionUrl of the latest call.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion(), Video Play Completion.");
                videoView.setVisibility(View.GONE);

                // The HTTP request is handed to NativeAdManager's executor instead of running
                // inside the media player callback.
                NativeAdManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion().run()");

                        final HttpConnection hsHttpConnection = new HttpConnection(impressionUrl);
                        hsHttpConnection.setConnectionListener(new HttpConnection.HttpConnectionListener() {
                            @Override
                            public void onConnectionFinished(HttpConnection httpConnection) {

                                HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished()");

                                if (httpConnection == null) {
                                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection == null");
                                    return;
                                } else {
                                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection.getResponseCode() = " + httpConnection.getResponseCode());
                                }
                                // Only status 200 is logged as a success; any other code ends
                                // after the log line above.
                                if (httpConnection.getResponseCode() == 200) {
                                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), Send Impression Url Success!");
                                }
                            }

                            @Override
                            public void onConnectionFailed(HttpConnection httpConnection, HSError hsError) {
                                HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed()");
                                if (hsError == null) {
                                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError == null");
                                } else {
                                    HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError.getMessage() = " + hsError.getMessage());
                                }
                            }
                        });
                        hsHttpConnection.execute();
                    }
                });
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                HSLogger.log("HSLog.NativeAdPrimaryView", "fillVideoView().onError(), Video Play Error, what = " + what);
                // Returning false marks the error as not handled, so VideoView goes on with its
                // own default error handling.
                return false;
            }
        });

        // fillNormalImageView has already cleared this view's own children, so this only matters
        // when the VideoView is still attached to some other parent.
        ViewParent viewParent = videoView.getParent();
        if (viewParent != null && (viewParent instanceof ViewGroup)) {
            ((ViewGroup) viewParent).removeAllViews();
        }

        // A completed earlier video left the view hidden.
        videoView.setVisibility(View.VISIBLE);
        addView(videoView);
        videoView.setVideoPath(videoUri);
        videoView.start();

    }

    /**
     * Creates the ImageView on demand but does not add it to this layout; only fillNormalImageView
     * attaches it.
     */
    public ImageView getNormalImageView() {
        if (normalImageView == null) {
            normalImageView = new ImageView(getContext());
        }
        return normalImageView;
    }

    /**
     * The clickable state is forwarded to the image child only, not to the video or media views.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (normalImageView != null) {
            normalImageView.setClickable(clickable);
        }
    }
}
