/*
 * Broadcast handler that closes the schedule screen, stopping the session first unless the
 * activity is already finishing.
 */
package app.device.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.util.SessionManager;

public class ReloadReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public ReloadReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session stop is skipped once the activity is already on its way out; the finish call
        // runs either way.
        if (!ActivityDeviceTimeSchedule.isFinishing(activity)) {
            SessionManager.INSTANCE.stopSession();
        }

        activity.finishActivity();
    }
}
