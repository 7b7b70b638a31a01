/*
 * Runs one GET on the caller's thread. request checks the URL's scheme and the network, reads the
 * whole body (from the error stream for status 400 and above) and turns each failure into an
 * HSError. execute then passes that outcome to the listener, if one is set. The response code and
 * body stay readable afterwards, also after a failure. Running execute again overwrites both.
 */
package com.tormerio.commons.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * A GET request that runs synchronously on the calling thread and reports to its listener before
 * execute() returns. Failures carry negative codes: -101 no network, -102 I/O error, -103 bad
 * URL, -104 time-out, -105 HTTP error status (400 and above).
 */
public class HttpConnection {

    public interface HttpConnectionListener {
        void onConnectionFinished(HttpConnection connection);

        void onConnectionFailed(HttpConnection connection, HSError error);
    }

    /**
     * Applies to both connecting and reading, 20 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 20 * 1000;

    private final String url;
    private HttpConnectionListener listener;
    /**
     * -1 until a status line is read; it stays -1 when the request fails before that.
     */
    private int responseCode = -1;
    /**
     * Empty rather than null, so getBody needs no null check after a failure.
     */
    private byte[] body = new byte[0];

    public HttpConnection(String url) {
        this.url = url;
    }

    public void setConnectionListener(HttpConnectionListener listener) {
        this.listener = listener;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBody() {
        return body;
    }

    public void execute() {
        HSError error = request();
        // Without a listener the request still runs, and its result is left in getResponseCode and
        // getBody.
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onConnectionFinished(this);
        } else {
            listener.onConnectionFailed(this, error);
        }
    }

    private HSError request() {
        HttpURLConnection connection;
        try {
            URL target = new URL(url);
            // A file: or other non-HTTP URL would open a connection that is not an
            // HttpURLConnection, so it is refused before the cast below.
            if (!"http".equals(target.getProtocol()) && !"https".equals(target.getProtocol())) {
                return new HSError(-103, "Not an http(s) URL: " + url);
            }
            // The network is checked only after the URL parsed, so a bad URL reports -103 even
            // when offline.
            if (!isNetworkAvailable()) {
                return new HSError(-101, "No network connection");
            }
            connection = (HttpURLConnection) target.openConnection();
        } catch (MalformedURLException e) {
            return new HSError(-103, "Bad URL: " + url);
        } catch (IOException e) {
            return new HSError(-102, e.toString());
        }
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request; a time-out here ends in the
            // SocketTimeoutException branch as -104.
            responseCode = connection.getResponseCode();
            // For error statuses getInputStream throws, so the body comes from the error stream,
            // which can be null.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toByteArray();
                } finally {
                    in.close();
                }
            }
            // A 404 reaches the listener as -105, with the error body kept in body.
            return responseCode >= 400 ? new HSError(-105, "HTTP status " + responseCode) : null;
        } catch (SocketTimeoutException e) {
            return new HSError(-104, e.toString());
        } catch (IOException e) {
            return new HSError(-102, e.toString());
        } finally {
            // Runs on every path after the connection was opened, including the returns above.
            connection.disconnect();
        }
    }

    private static boolean isNetworkAvailable() {
        Context context = HSApplication.getContext();
        // Before HSApplication has stored its context, the network check is skipped and the
        // request is tried.
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected active network counts; one that is still connecting gives false.
        return info != null && info.isConnected();
    }
}
