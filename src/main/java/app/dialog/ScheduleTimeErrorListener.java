/*
 * Error callback for schedule time requests. It picks a message from the HTTP status, then
 * unregisters the activity's broadcast receiver and stops the session.
 */
package app.dialog;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

import app.network.CloudRequestManager;
import app.util.CommonUtils;
import app.util.SessionManager;

public class ScheduleTimeErrorListener implements Response.ErrorListener {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeErrorListener(final ActivityHeatScheduleTime act){
        activity = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no network response, such as on a timeout, the generic save failure message is
        // shown.
        if(error.networkResponse != null) {
            // HTTP 401 means insufficient rights rather than a failed save.
            if (error.networkResponse.statusCode == 401) {
                if(error.networkResponse.data != null) {
                    // The error body is decoded as Latin-1 and parsed. Only error code 2 shows the
                    // admin message, so a 401 with any other code shows nothing.
                    int code = CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data));
                    if (code == 2)
                        Toast.makeText(activity, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(activity, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            }
            else {
                // Any non-401 status is reported as a failed save.
                Toast.makeText(activity, R.string.temp_schedule_failed_save, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(activity, R.string.temp_schedule_failed_save, Toast.LENGTH_SHORT).show();
        }
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // error. The exception is swallowed so the session is still stopped.
            activity.unregisterReceiver(ActivityHeatScheduleTime.getReceiver(activity));
        }
        catch (Exception ex) {}
        // The session is stopped after every error path, including those that showed no message.
        SessionManager.INSTANCE.stopSession();
    }
}
