/*
 * Success callback for a direct brightness step sent by AutoStepRunnable. It ignores the response
 * and calls lockSeekBarFor on the runnable's fragment.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ThrottledDirectSuccessListener implements Response.Listener<JSONObject> {

    public final AutoStepRunnable throttle;

    public ThrottledDirectSuccessListener(AutoStepRunnable throttle) {
        this.throttle = throttle;
    }

    @Override
    public void onResponse(JSONObject response) {
        LightPickerFragment.lockSeekBarFor(this.throttle.dialog);
    }
}
