/*
 * Handles a successful direct device request from the temperature dial by starting the dialog's
 * timed pending reset, which keeps the dial disabled for 1.5 s more.
 */
package d.a.b.m.heatvalve;

import com.android.volley.Response;

import org.json.JSONObject;

public class DirectSetSuccessListener implements Response.Listener<JSONObject> {

    public final HeatSeekArcListener owner;

    public DirectSetSuccessListener(HeatSeekArcListener heatSeekArcListener) {
        owner = heatSeekArcListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        HeatValveDialog.schedulePendingReset(owner.fragment);
    }
}
