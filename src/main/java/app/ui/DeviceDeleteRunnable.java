/*
 * Sends a DELETE request for one device through CloudRequestManager. Success goes to
 * DeleteDeviceResponseRunnable and failure goes to DeleteDeviceErrorListener, and both receive
 * this runnable so they can reach its settings activity and device.
 */
package app.ui;

import com.android.volley.Request;

import app.device.Device;
import app.network.CloudRequestManager;
import cz.dratemex.ihcmarf.activity.ActivityIRControllerSettings;

public class DeviceDeleteRunnable implements Runnable {
    public final ActivityIRControllerSettings settings;
    public final Device device;

    public DeviceDeleteRunnable(ActivityIRControllerSettings settings, Device device) {
        this.settings = settings;
        this.device = device;
    }

    @Override
    public void run() {
        String url = "http://" + device.cloudId + "/api/devices/" + device.deviceNumber;
        CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null, url, new DeleteDeviceResponseRunnable(this), new DeleteDeviceErrorListener(this), null);
    }
}
