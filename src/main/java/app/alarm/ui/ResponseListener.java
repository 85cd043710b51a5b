/*
 * Handles a successful JSON reply to SeekListener's local colour command by calling
 * ColorPickerFragment.startUpdating on that listener's fragment.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ResponseListener implements Response.Listener<JSONObject> {
    public final SeekListener owner;

    public ResponseListener(SeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        ColorPickerFragment.startUpdating(owner.owner);
    }
}
