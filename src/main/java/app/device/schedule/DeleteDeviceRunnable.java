/*
 * Confirm-dialog action that deletes the device at the long-pressed list position with an HTTP
 * DELETE; DeleteDeviceListener and DeleteDeviceErrorListener handle the outcome.
 */
package app.device.schedule;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import app.network.CloudRequestManager;

public class DeleteDeviceRunnable implements Runnable {
    public final DeviceLongClickListener holder;

    public DeleteDeviceRunnable(DeviceLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The position is fixed when the listener is built, so the adapter's device list must
        // still have that index when the user confirms.
        String deviceId = ActivityDeviceSettings.DeviceAdapter.getDevices(holder.host).get(holder.position).deviceNumber;
        String url = "http://" + ActivityDeviceSettings.DeviceAdapter.getDevices(holder.host).get(holder.position).cloudId + "/api/devices/" + deviceId;

        CloudRequestManager.INSTANCE.sendJsonRequest(com.android.volley.Request.Method.DELETE, null, url, new DeleteDeviceListener(this, deviceId), new DeleteDeviceErrorListener(this), null);
    }
}
