// Stand-in for LibVLC's MediaPlayer. With no VLC engine behind it a stream cannot be played: play()
// reports EncounteredError to the event listener, stop() reports Stopped.
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public class MediaPlayer {
    private final IVLCVout vout = new VideoOutput();
    private Media media;
    private EventListener eventListener;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void play() {
        sendEvent(Event.EncounteredError);
    }

    public void stop() {
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return false;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void release() {
        eventListener = null;
        media = null;
    }

    private void sendEvent(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static class VideoOutput implements IVLCVout {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        }

        @Override
        public void detachViews() {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
