// Stand-in for the Hikvision SDK's NET_DVR_PREVIEWINFO: what to preview and where to draw it.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
    public byte byPreviewMode;
    public SurfaceHolder hHwnd;
}
