/*
 * Deletes one device once the user confirms: it stores the Device tagged on the long-clicked row
 * in the fragment, builds that device's API URL and sends a DELETE whose result goes back to the
 * same fragment.
 */
package app.guide.ui;

import android.view.View;

import com.android.volley.Request;

import app.device.Device;
import app.network.CloudRequestManager;

public class DeleteDeviceRunnable implements Runnable {

    public final DevicesFragment outer;
    public final View view;
    public final DevicesFragment listener;

    public DeleteDeviceRunnable(DevicesFragment that, View view, DevicesFragment listener) {
        this.outer = that;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        DevicesFragment.setDevice(this.outer, (Device) this.view.getTag());
        String url = "http://" + DevicesFragment.getDevice(outer).cloudId + "/api/devices/" + DevicesFragment.getDevice(this.outer).deviceNumber;
        CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null, url, this.listener, this.listener, null);
    }
}
