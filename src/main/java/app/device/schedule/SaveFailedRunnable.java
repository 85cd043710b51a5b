/*
 * Save-failure fallback: while the pending flag is still false, it reports the failure, stops the
 * session, drops the held schedule JSON and unregisters the receivers.
 */
package app.device.schedule;

import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.util.SessionManager;

public class SaveFailedRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;

    public SaveFailedRunnable(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // AlterScheduleReceiver and FailedSaveReceiver set this flag, so after either has run this
        // does nothing.
        if (!ActivityDeviceTimeSchedule.isPending(activity)) {
            Toast.makeText(activity, R.string.device_schedule_dialog_failed_save, Toast.LENGTH_SHORT).show();
            SessionManager.INSTANCE.stopSession();
            ActivityDeviceTimeSchedule.setScheduleJson(activity, null);

            activity.unregisterReceivers();
        }
    }
}
