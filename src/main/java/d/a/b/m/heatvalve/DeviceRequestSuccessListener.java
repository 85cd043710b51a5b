/*
 * Handles a successful cloud command sent when the temperature dial is released by starting the
 * dialog's timed pending reset, which later re-enables the dial.
 */
package d.a.b.m.heatvalve;

import com.android.volley.Response;

import org.json.JSONObject;

public class DeviceRequestSuccessListener implements Response.Listener<JSONObject> {

    public final HeatSeekArcListener owner;

    public DeviceRequestSuccessListener(HeatSeekArcListener heatSeekArcListener) {
        owner = heatSeekArcListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        HeatValveDialog.schedulePendingReset(owner.fragment);
    }
}
