/*
 * On a successful JSON response, calls DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily for
 * the fragment held by the owning BrightnessSeekListener. The response body itself is not read.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ResponseSuccessListener  implements Response.Listener<JSONObject> {
    public final BrightnessSeekListener owner;

    public ResponseSuccessListener(BrightnessSeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily(owner.fragment);
    }


}
