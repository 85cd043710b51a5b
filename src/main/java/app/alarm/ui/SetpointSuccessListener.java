/*
 * Volley success callback for a setpoint request: it ignores the response body and asks the
 * fragment behind the seek listener to start its busy timeout.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class SetpointSuccessListener implements Response.Listener<JSONObject> {

    public final TemperatureSeekListener parent;

    public SetpointSuccessListener(TemperatureSeekListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(JSONObject response) {
        HeatModeFragment.triggerBusyTimeout(parent.fragment);
    }
}
