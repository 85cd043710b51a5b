/*
 * Sets a loaded bitmap on an ImageView from the thread whose Looper this handler is bound to,
 * unless the view now shows another camera.
 */
package app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.device.Camera;

/**
 * Handler pre aktualizáciu obrázkov v UI vlákne z background threadu
 */
public class ImageLoadHandler extends Handler {
    public final ImageView view;
    public final Camera key;
    public final ImageLoader2 loader;

    public ImageLoadHandler(ImageLoader2 loader, ImageView view, Camera key) {
        this.loader = loader;
        this.view = view;
        this.key = key;
    }

    @Override
    public void handleMessage(Message msg) {
        Camera requested = loader.viewRequests.get(view);

        // A missing or different entry in viewRequests means a newer request owns the view, so
        // this result is dropped; a null bitmap shows the placeholder.
        if (requested != null && requested.equals(key)) {
            if (msg.obj != null) {
                view.setImageBitmap((Bitmap) msg.obj);
            } else {
                view.setImageBitmap(loader.placeholder);
            }
        }
    }
}
