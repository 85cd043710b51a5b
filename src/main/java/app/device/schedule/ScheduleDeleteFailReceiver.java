/*
 * Reacts to the schedule-delete failure broadcast by showing a failure toast through the
 * application context and then unregistering the activity's delete receivers.
 */
package app.device.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class ScheduleDeleteFailReceiver extends BroadcastReceiver {
    public final ActivityDeviceSettings settings;

    public ScheduleDeleteFailReceiver(ActivityDeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(Application.getInstance(), R.string.deleteScheduleFailed, Toast.LENGTH_SHORT).show();
        // The success receiver calls the same method, so either outcome ends the wait through one
        // call.
        settings.unregisterDeleteReceivers();
    }
}
