/*
 * Handles a failed firmware upload request for one device. It marks the settings screen's
 * receivers as registered, then picks one of two paths by device version: a follow-up check or an
 * immediate error report.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.device.Device2;
import app.util.CommonUtils;

public class FirmwareUploadErrorListener implements Response.ErrorListener {
    public final ActivityOthersSettings settingsActivity;
    public final Device2 updateItem;

    public FirmwareUploadErrorListener(ActivityOthersSettings activityOthersSettings, Device2 device2) {
        settingsActivity = activityOthersSettings;
        updateItem = device2;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        settingsActivity.receiversRegistered = true;
        Log.d(FirmwareUploadErrorListener.class.toString(), "FW update failed");

        // A compareVersions result of zero or more, for example for "3.0.156" itself, schedules a
        // check. A negative result reports the error at once.
        if (CommonUtils.compareVersions(updateItem.version, "3.0.156") >= 0) {
            settingsActivity.scheduleCheck();
        } else {
            settingsActivity.onUploadError(volleyError);
        }
    }
}
