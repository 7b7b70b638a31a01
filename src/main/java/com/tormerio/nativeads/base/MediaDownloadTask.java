package com.tormerio.nativeads.base;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an ad's icon, image and video (each when its URL is not empty) into the media folder
 * and reports their file:/// URIs, or "" for the ones not asked for, on the given handler. When a
 * download fails, the files already written are deleted and success is false.
 */
public class MediaDownloadTask implements Runnable {

    public interface Listener {
        void onMediaDownloadFinished(boolean success, String icon, String image, String video);
    }

    private static final int TIMEOUT_MILLIS = 20 * 1000;

    private final String[] urls;
    private final String folder;
    private final String tag;
    private final Handler handler;
    private final Listener listener;

    public MediaDownloadTask(String iconUrl, String imageUrl, String videoUrl, String folder, String tag,
                             Handler handler, Listener listener) {
        this.urls = new String[]{iconUrl, imageUrl, videoUrl};
        this.folder = folder;
        this.tag = tag == null ? "" : tag.replaceAll("[^A-Za-z0-9_-]", "_");
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        final String[] uris = {"", "", ""};
        String[] names = {"icon", "image", "video"};
        boolean ok = true;
        String prefix = tag + "_" + System.nanoTime() + "_";
        for (int i = 0; i < urls.length && ok; i++) {
            if (TextUtils.isEmpty(urls[i])) {
                continue;
            }
            File file = null;
            try {
                // A name of its own, even for two ads of one placement that download at once.
                file = File.createTempFile(prefix, names[i], new File(folder));
                download(urls[i], file);
                uris[i] = "file://" + file.getAbsolutePath();
            } catch (IOException e) {
                if (file != null) {
                    file.delete();
                }
                ok = false;
            }
        }
        if (!ok) {
            for (int i = 0; i < uris.length; i++) {
                if (!uris[i].isEmpty()) {
                    new File(uris[i].substring("file://".length())).delete();
                    uris[i] = "";
                }
            }
        }
        final boolean success = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaDownloadFinished(success, uris[0], uris[1], uris[2]);
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
