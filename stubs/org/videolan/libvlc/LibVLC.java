// Stand-in for LibVLC, the VLC media engine; no stream is decoded by the stand-in.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
