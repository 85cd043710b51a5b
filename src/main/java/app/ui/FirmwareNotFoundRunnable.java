/*
 * Ends a firmware upload that found no firmware. It unregisters the settings screen's receivers,
 * then reports the failure through the same onUploadError path used for network errors, with a
 * VolleyError carrying "404 Error".
 */
package app.ui;

import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class FirmwareNotFoundRunnable implements Runnable {
    public final ActivityOthersSettings settingsActivity;

    public FirmwareNotFoundRunnable(ActivityOthersSettings activityOthersSettings) {
        settingsActivity = activityOthersSettings;
    }

    @Override
    public void run() {
        settingsActivity.unregisterReceivers();
        settingsActivity.onUploadError(new VolleyError("404 Error"));
    }
}
