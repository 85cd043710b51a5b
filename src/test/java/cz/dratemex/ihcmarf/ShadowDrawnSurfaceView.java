package cz.dratemex.ihcmarf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView as on a device, for the runs under Robolectric (robolectric.properties registers it): its holder has
 * the view's frame and gives a canvas over a bitmap of that size, and what is posted on it is what the view shows.
 */
@Implements(SurfaceView.class)
public class ShadowDrawnSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private Bitmap shown;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** What the surface shows: the last picture posted on it, or null. */
    public synchronized Bitmap shown() {
        return shown;
    }

    private class Holder extends FakeSurfaceHolder {
        private Bitmap surface;

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Canvas lockCanvas() {
            int width = Math.max(1, view.getWidth());
            int height = Math.max(1, view.getHeight());
            if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowDrawnSurfaceView.this) {
                shown = surface.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
    }
}
