/*
 * Success callback for a cloud brightness send made by SeekBarChangeHandler. It ignores the
 * response body and calls lockSeekBarFor on the handler's fragment.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ProgressSyncSuccessListener implements Response.Listener<JSONObject> {

    public final SeekBarChangeHandler progressHandler;

    public ProgressSyncSuccessListener(SeekBarChangeHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onResponse(JSONObject response) {
        LightPickerFragment.lockSeekBarFor(this.progressHandler.dialog);
    }
}
