/*
 * Positive-button handler of the time-sync dialog. It sends the phone's timestamp and timezone as
 * a JSON request of type 2, tagged with the owner's request tag. JsonResponseListener and
 * TimeSyncErrorListener2 are passed as the callbacks.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.CloudRequestManager;

import org.json.JSONObject;

public class TimeSyncClickListener implements DialogInterface.OnClickListener {

    public final TimeSyncResponseListener2 owner;
    public final long timestamp;
    public final long timezone;

    public TimeSyncClickListener(TimeSyncResponseListener2 owner, long timestamp, long timezone){
        this.owner = owner;
        this.timestamp = timestamp;
        this.timezone = timezone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JSONObject mobile = new JSONObject();
        try {
            mobile.put("timestamp", timestamp);
            // The offset in seconds becomes half-hour units, matching the timezone*3600/2 decoding
            // in TimeSyncResponseListener2; 3600 becomes 2.0 and 19800 becomes 11.0.
            mobile.put("timezone", timezone / 3600f * 2);
            CloudRequestManager.INSTANCE.sendJsonRequest(2, mobile, owner.requestTag,
                    new JsonResponseListener(this),
                    new TimeSyncErrorListener2(this), null);
        } catch (Exception e) {
            // Any exception, including JSONException from put, is only printed.
            e.printStackTrace();
        }
    }
}
