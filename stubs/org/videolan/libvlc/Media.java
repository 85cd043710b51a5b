// Stand-in for LibVLC's Media: the stream to play, by its address.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }

    public static class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation;

        public static final class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }
    }
}
