/*
 * Once the awaited response arrives, sends the value true to the device's channel named "increase"
 * through the cloud. The response body is ignored, and the follow-up command has no listeners, so
 * its outcome is not observed.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

import app.device.Device;
import app.device.DeviceChannel;

public class IncreaseResponseListener implements Response.Listener<JSONObject> {

    public final LightPickerFragment dialog;

    public IncreaseResponseListener(LightPickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        Device.sendCloudCommand(
                LightPickerFragment.getDevice(dialog),
                new DeviceChannel[]{LightPickerFragment.getDevice(dialog).findActionByName("increase")},
                new Object[]{true},
                null,
                null
        );
    }
}
