// Stand-in for LibVLC's IVLCVout: the video output; views are taken and nothing is drawn on them.
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void setWindowSize(int width, int height);

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);
    }
}
