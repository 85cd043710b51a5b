/*
 * Success callback for a direct brightness send made by SeekBarChangeHandler. It ignores the
 * response body and calls lockSeekBarFor on the handler's fragment.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ProgressDirectSuccessListener implements Response.Listener<JSONObject> {

    public final SeekBarChangeHandler progressHandler;

    public ProgressDirectSuccessListener(SeekBarChangeHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onResponse(JSONObject response) {
        LightPickerFragment.lockSeekBarFor(this.progressHandler.dialog);
    }
}
