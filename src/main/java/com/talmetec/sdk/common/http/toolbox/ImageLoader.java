/*
 * Loads bitmaps by URL through an ImageCache. A cache hit is answered on the calling thread with
 * isImmediate true. A miss is downloaded and decoded on the given executor, cached, and answered
 * with false.
 */
package com.talmetec.sdk.common.http.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmetec.sdk.common.http.error.VolleyError;

import java.io.IOException;
import java.util.concurrent.Executor;

/** A listener hears at once from the cache, else on the queue's thread. */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Executor queue;
    private final ImageCache cache;

    public ImageLoader(Executor queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public void get(final String url, final ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(new ImageContainer(cached), true);
            return;
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpHelper.get(url);
                    // decodeByteArray returns null for bytes it can't decode; that null becomes an
                    // IOException so it is reported as an error.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    // The bitmap is cached before the listener runs, so a request made from
                    // onResponse hits the cache.
                    cache.putBitmap(url, bitmap);
                    listener.onResponse(new ImageContainer(bitmap), false);
                } catch (IOException e) {
                    // Only IOException is caught; the listener hears of the error on the executor
                    // thread, not the caller's.
                    listener.onErrorResponse(new VolleyError(e));
                }
            }
        });
    }
}
