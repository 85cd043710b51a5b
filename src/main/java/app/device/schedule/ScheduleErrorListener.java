/*
 * Error callback for a schedule save request: it shows a short failure toast and stops the
 * session. Unlike SaveFailedRunnable and FailedSaveReceiver, it neither sets the pending flag nor
 * unregisters receivers.
 */
package app.device.schedule;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.util.SessionManager;

public class ScheduleErrorListener implements Response.ErrorListener {
    public final ActivityDeviceTimeSchedule activity;

    public ScheduleErrorListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.device_schedule_dialog_failed_save, Toast.LENGTH_SHORT).show();
        SessionManager.INSTANCE.stopSession();
    }
}
