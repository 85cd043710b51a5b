/*
 * Shows camera snapshots in ImageViews, serving cached bitmaps at once and otherwise loading them
 * on a four-thread pool. display records the camera each view last asked for, sets the placeholder
 * and submits a BitmapLoadRunnable with an ImageLoadHandler for that view. decodeAndCache fetches
 * one frame over HTTP, decodes it and caches it under the camera. After shutdown, new loads are
 * dropped without notice.
 */
package app.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.device.Camera;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader2 {
    public Bitmap placeholder;
    /**
     * SoftReference values let the system reclaim bitmaps under memory pressure.
     */
    public final Map<Camera, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Weak keys let discarded views be garbage-collected. A later display call for the same view
     * replaces its camera.
     */
    public Map<ImageView, Camera> viewRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, Camera>());
    public final ExecutorService executor = Executors.newFixedThreadPool(4);


    public void display(Camera camera, ImageView imageView) {
        viewRequests.put(imageView, camera);
        Bitmap bitmap = getCachedBitmap(camera);

        if (bitmap != null) {
            // instantly show cached bitmap
            imageView.setImageBitmap(bitmap);
        } else {
            // submit camera for loading bitmap
            imageView.setImageBitmap(placeholder);
            submitLoad(camera, imageView);
        }
    }

    public void submitLoad(Camera camera, ImageView imageView) {
        ImageLoadHandler handler = new ImageLoadHandler(this, imageView, camera);

        try {
            executor.submit(new BitmapLoadRunnable(this, camera, handler));
        }catch (RejectedExecutionException e ){
            // executor already shut down
        }
    }


    public Bitmap getCachedBitmap(Camera camera) {
        if (bitmapCache.containsKey(camera)) {
            // A cleared soft reference returns null here, which display treats as a cache miss and
            // loads again.
            return bitmapCache.get(camera).get();
        }
        return null;
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    public final Bitmap decodeAndCache(Camera camera) {
        HttpFetcher fetcher = new HttpFetcher(camera.snapshotUrl, camera.mjpegUrl);
        JpegFrameReader frameReader = new JpegFrameReader(fetcher.fetch(camera.macAddress));

        try {
            Bitmap bitmap = frameReader.readBitmap();
            bitmapCache.put(camera, new SoftReference<>(bitmap));
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether decoding succeeded or threw. An IOException returns
            // null and leaves the cache unchanged.
            frameReader.close();
            fetcher.close();
        }
        return null;
    }
}
