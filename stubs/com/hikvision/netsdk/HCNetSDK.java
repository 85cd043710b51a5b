// Stand-in for the Hikvision network camera SDK. No camera is reached: preview, PTZ and remote control
// calls fail the way the SDK reports a failure (-1 / false).
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class HCNetSDK {
    private static final HCNetSDK INSTANCE = new HCNetSDK();

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        return true;
    }

    public boolean NET_DVR_Cleanup() {
        return true;
    }

    public int NET_DVR_RealPlay_V40(int lUserID, NET_DVR_PREVIEWINFO lpPreviewInfo, RealPlayCallBack fRealDataCallBack) {
        return -1;
    }

    public boolean NET_DVR_RealPlaySurfaceChanged(int lRealHandle, int nRegionNum, SurfaceHolder hHwnd) {
        return false;
    }

    public boolean NET_DVR_StopRealPlay(int lRealHandle) {
        return false;
    }

    public boolean NET_DVR_PTZControl(int lRealHandle, int dwPTZCommand, int dwStop) {
        return false;
    }

    public boolean NET_DVR_RemoteControl(int lUserID, int dwCommand, NET_DVR_CONTROL_GATEWAY lpInBuffer) {
        return false;
    }
}
