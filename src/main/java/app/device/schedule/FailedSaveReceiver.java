/*
 * Broadcast handler for a failed schedule save: it shows a short failure toast, stops the session
 * and unregisters the activity's receivers.
 */
package app.device.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.util.SessionManager;

public class FailedSaveReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public FailedSaveReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If SaveFailedRunnable runs after this, it sees the flag set and skips its own toast.
        ActivityDeviceTimeSchedule.setPending(activity, true);
        Toast.makeText(activity, R.string.device_schedule_dialog_failed_save, Toast.LENGTH_SHORT).show();
        SessionManager.INSTANCE.stopSession();
        activity.unregisterReceivers();
    }
}
