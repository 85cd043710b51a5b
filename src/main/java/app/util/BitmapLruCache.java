/*
 * Serves Volley's ImageLoader cache by handing lookups to the inherited b and stores to a, on an
 * LRU cache built with the constructor's maxSize.
 */
package app.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    // Entry size in bytes
    @Override
    public int c(String key, Bitmap bitmap) {
        // E.g. a bitmap 50 rows high with 400 row bytes counts as 20,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return b(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        a(key, bitmap);
    }
}
