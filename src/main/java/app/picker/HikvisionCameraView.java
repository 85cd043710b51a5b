/*
 * Shows a live video stream from a networked camera or doorbell on a SurfaceView and sends unlock
 * and pan/tilt commands through the vendor network SDK. start finds the surface, registers this
 * object as its callback, initialises the SDK and logs in. login stores the user id and first
 * channel numbers that startPreview later uses to open a real-play session on that surface. The
 * SurfaceHolder callbacks then drive the session: a valid new surface starts preview, logging in
 * again after a stop, and a destroyed surface stops it. A previewHandle of -1 means no session is
 * open, and loggedIn and stopped record whether a fresh login is needed.
 */
package app.picker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CONTROL_GATEWAY;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;

import app.database.DoorbellTable;
import app.device.Camera;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class HikvisionCameraView implements SurfaceHolder.Callback {

    public boolean loggedIn = false;
    public boolean stopped = false;
    public int userId = -1;
    public int previewHandle = -1;
    public int startChannel = -1;
    public int startDChannel = -1;

    public Camera camera;
    public DoorbellTable.Doorbell doorbell;
    public View rootView = null;
    public Context context;
    public SurfaceView sv = null;
    public HCNetSDKByJNA.NET_DVR_USER_LOGIN_INFO m_strLoginInfo;
    public HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40 m_strDeviceInfo;

    public HikvisionCameraView(View rootView, Context context, Camera camera) {
        this.rootView = rootView;
        this.context = context;
        this.camera = camera;
    }

    /**
     * The doorbell's username, password and url are copied into the Camera fields that login reads
     * as user name, password and host:port address, so both constructors share one login path.
     */
    public HikvisionCameraView(View rootView, Context context, DoorbellTable.Doorbell doorbell) {
        this.rootView = rootView;
        this.context = context;
        this.doorbell = doorbell;

        this.camera = new Camera();
        camera.snapshotUrl = this.doorbell.username;
        camera.mjpegUrl = this.doorbell.password;
        camera.macAddress = this.doorbell.url;

    }

    public static int getPreviewHandle(HikvisionCameraView mainView) {
        return mainView.previewHandle;
    }

    /**
     * Returns false without touching the SDK when no root view was given. sv is only assigned
     * here, so startPreview and the surface callbacks depend on start having run first.
     */
    public boolean start() {
        if (rootView == null) return false;
        sv = (SurfaceView) rootView.findViewById(R.id.hikvisionView);
        sv.getHolder().addCallback(this);

        HCNetSDK.getInstance().NET_DVR_Init();
        return login();
    }

    public final boolean login() {
        m_strDeviceInfo = new HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40();
        m_strLoginInfo = new HCNetSDKByJNA.NET_DVR_USER_LOGIN_INFO();
        // the address is stored as host:port
        String ip = camera.macAddress.substring(0, camera.macAddress.lastIndexOf(":"));
        // Each string's bytes are copied into the login struct's fixed byte arrays using the
        // string length as the count.
        System.arraycopy(ip.getBytes(), 0, m_strLoginInfo.sDeviceAddress, 0, ip.length());
        System.arraycopy(camera.snapshotUrl.getBytes(), 0, m_strLoginInfo.sUserName, 0, camera.snapshotUrl.length());
        System.arraycopy(camera.mjpegUrl.getBytes(), 0, m_strLoginInfo.sPassword, 0, camera.mjpegUrl.length());
        // The port is the text after the last colon, so "cam:8000" gives host "cam" and port 8000.
        // An address with no colon makes substring throw, and a non-numeric port makes parseInt
        // throw.
        m_strLoginInfo.wPort = (short) Integer.parseInt(camera.macAddress.substring(camera.macAddress.lastIndexOf(":") + 1));
        // write pushes the Java fields into native memory before the pointer is passed. read then
        // pulls back the device info that the SDK filled in.
        m_strLoginInfo.write();
        int iLogID = HCNetSDKJNAInstance.getInstance().NET_DVR_Login_V40(m_strLoginInfo.getPointer(),
                m_strDeviceInfo.getPointer());
        // A negative id means the login failed, so the last SDK error code is logged and loggedIn
        // is cleared.
        if (iLogID < 0) {
            Log.e("[CameraHikvisionView]", "NET_DVR_Login_V40 failed with:" + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            Log.e("[CameraHikvisionView]", "NET_DVR_Login_V40 failed with:" + camera.macAddress.substring(0, camera.macAddress.lastIndexOf(":")));
            Log.e("[CameraHikvisionView]", "NET_DVR_Login_V40 failed with:" + camera.snapshotUrl);
            loggedIn = false;
            return false;
        } else {
            m_strDeviceInfo.read();
            loggedIn = true;
            stopped = false;
            userId = iLogID;
            // The analog and digital start channels are kept so that startPreview can pick one.
            startChannel = m_strDeviceInfo.struDeviceV30.byStartChan;
            startDChannel = m_strDeviceInfo.struDeviceV30.byStartDChan;
            Log.e("[CameraHikvisionView]", "NET_DVR_Login_V40 SUCC");
            return true;
        }
    }

    /**
     * Does nothing unless logged in. Any open session is detached and stopped first, so only one
     * handle is kept.
     */
    public void startPreview() {
        if (loggedIn) {

            if (previewHandle != -1) {
                HCNetSDK.getInstance().NET_DVR_RealPlaySurfaceChanged(previewHandle, 0, null);
                HCNetSDK.getInstance().NET_DVR_StopRealPlay(previewHandle);
            }
            NET_DVR_PREVIEWINFO previewInfo = new NET_DVR_PREVIEWINFO();

            // The analog start channel wins when known, otherwise the digital one is used. For
            // example, 1 and 33 give 1, while -1 and 33 give 33. If both are -1, lChannel keeps
            // its default.
            if (startChannel != -1) previewInfo.lChannel = startChannel;
            if (startChannel == -1 && startDChannel != -1) previewInfo.lChannel = startDChannel;

            previewInfo.dwStreamType = 1;
            previewInfo.bBlocked = 1;
            previewInfo.byPreviewMode = 0;

            // Video is drawn onto sv's holder, so sv must already be set by start.
            previewInfo.hHwnd = sv.getHolder();
            previewHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(userId, previewInfo, null);
            Log.e("[CameraHikvisionView]", "NET_DVR_RealPlay_V40 mPreviewHandler=" + previewHandle);
        }
    }

    /**
     * Only a successful stop cleans up the SDK and clears loggedIn, which makes the next
     * surfaceCreated log in again. The handle is reset to -1 either way, and stopped is set even
     * when no session was open.
     */
    public void stopPreview() {
        if (previewHandle != -1) {
            HCNetSDK.getInstance().NET_DVR_RealPlaySurfaceChanged(previewHandle, 0, null);
        }

        if (previewHandle != -1) {
            Log.e("[CameraHikvisionView]", "NET_DVR_StopRealPlay Before mPreviewHandler=" + previewHandle);

            if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(previewHandle)) {
                Toast.makeText(Application.getInstance(), "Stop FAILED", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("[CameraHikvisionView]", "NET_DVR_StopRealPlay After");
                HCNetSDK.getInstance().NET_DVR_Cleanup();
                loggedIn = false;
            }

            previewHandle = -1;


        }
        stopped = true;
    }

    /**
     * Sends remote-control command 16009 for gateway index 1 under the login's userId, with
     * "Unlock" copied in as a 6-byte control source. On failure it shows a toast and logs the SDK
     * error.
     */
    public void unlock() {
        NET_DVR_CONTROL_GATEWAY control = new NET_DVR_CONTROL_GATEWAY();
        control.byCommand = 1;
        control.dwGatewayIndex = 1;
        control.byControlType = 0;
        control.byLockType = 0;
        System.arraycopy("Unlock".getBytes(), 0, control.byControlSrc, 0, 6);

        if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(userId, 16009, control)) {
            Toast.makeText(Application.getInstance(), "Unlock failed", Toast.LENGTH_SHORT).show();
            Log.e("[CameraHikvisionView]", "NET_DVR_RemoteControl failed with:" + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
        }
    }

    public void controlPtz(int PTZCommand) {
        // The command goes to the preview handle. On success, new Handler() binds to the calling
        // thread's Looper and runs a PtzStopTask with this view and the same command after 2000
        // ms.
        if (HCNetSDK.getInstance().NET_DVR_PTZControl(previewHandle, PTZCommand, 0)) {
            new Handler().postDelayed(new PtzStopTask(this, PTZCommand), 2000);
        } else {
            Toast.makeText(Application.getInstance(), "controlPTZ failed", Toast.LENGTH_SHORT).show();
            Log.e("[CameraHikvisionView]", "NET_DVR_PTZControl failed with:" + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (sv != null) {
            sv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        Surface surface = holder.getSurface();

        // Preview starts only for a valid surface with no open session. The SDK is initialised
        // again and login repeated only after stopPreview has both cleared loggedIn and set
        // stopped.
        if (surface.isValid()) {
            if (previewHandle == -1) {
                if (!loggedIn && stopped) {
                    HCNetSDK.getInstance().NET_DVR_Init();
                    login();
                }
                startPreview();
            }
        }
    }

    /**
     * Size or format changes leave the running session as it is.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }
}
