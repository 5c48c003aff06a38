/*
 * Blocking HTTP helpers on HttpURLConnection, plus one cached thread pool that downloads, trackers
 * and image loads share for background work.
 */
package com.talmetec.sdk.common.http.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelper {

    /**
     * A cached pool adds a thread for each concurrent task and reuses idle ones.
     */
    private static final ExecutorService QUEUE = Executors.newCachedThreadPool();

    public static ExecutorService getHttpRequestQueue() {
        return QUEUE;
    }

    /** Sends a GET and waits for the status line; the caller reads the body and disconnects. */
    public static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 20 s between reads; a slow transfer that keeps reading is not
        // cut off.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Calling getResponseCode here sends the request, so connection failures surface from
        // connect itself.
        connection.getResponseCode();
        return connection;
    }

    /** The body of a GET; any status but 200 is an IOException. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = connect(url);
        try {
            // A repeated getResponseCode returns the stored status without sending another
            // request.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until the end of the stream; neither stream is closed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
