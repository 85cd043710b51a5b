/*
 * When run, makes one Hikvision PTZ control call for the preview handle of the given camera view.
 * It reuses the command it was built with, so the stop is sent for that same command.
 */
package app.picker;

import com.hikvision.netsdk.HCNetSDK;

public class PtzStopTask implements Runnable{

    public final HikvisionCameraView cameraView;
    public final int ptzCommand;

    public PtzStopTask(HikvisionCameraView cameraView, int ptzCommand) {
        this.cameraView = cameraView;
        this.ptzCommand = ptzCommand;
    }

    @Override
    public void run() {
        // the last argument 1 stops the movement started by controlPtz
        HCNetSDK.getInstance().NET_DVR_PTZControl(HikvisionCameraView.getPreviewHandle(cameraView), ptzCommand, 1);
    }
}
