/*
 * Process-wide holders shared by the ad code: the application context set by ApiAdRequest, a
 * main-looper handler for posting results back, and one image cache.
 */
package com.talmetec.api2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talmetec.sdk.common.http.toolbox.ImageLoader;

public class ApiGlobal {

    private static Context context;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ImageLoader.ImageCache IMAGE_CACHE = new ImageLoader.ImageCache() {
        // Holds at most 20 bitmaps, counted per entry since sizeOf is not overridden; the least
        // recently used one is evicted first.
        private final LruCache<String, Bitmap> bitmaps = new LruCache<>(20);

        @Override
        public Bitmap getBitmap(String url) {
            return bitmaps.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            bitmaps.put(url, bitmap);
        }
    };

    /** The application context, kept from the first request's Activity. */
    public static Context getContext() {
        return context;
    }

    /**
     * Package-private, so it is set from the core package, as ApiAdRequest does.
     */
    static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static ImageLoader.ImageCache getImageCache() {
        return IMAGE_CACHE;
    }
}
