/*
 * Decodes and caches one camera's bitmap through the loader on whatever thread runs it. It then
 * posts the result, null included, to the handler in a pooled Message's obj so the handler's
 * thread can apply it.
 */
package app.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.device.Camera;

/**
 * Runnable pre načítanie obrázka v background threade
 */
public class BitmapLoadRunnable implements Runnable {
    public final Handler handler;
    public final ImageLoader2 loader;
    public final Camera key;

    public BitmapLoadRunnable(ImageLoader2 loader, Camera key, Handler handler) {
        this.loader = loader;
        this.key = key;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap bitmap = loader.decodeAndCache(key);
        Message message = Message.obtain();
        message.obj = bitmap;

        handler.sendMessage(message);
    }
}
