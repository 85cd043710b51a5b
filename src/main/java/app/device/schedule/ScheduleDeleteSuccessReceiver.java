/*
 * Completes a successful schedule delete. The broadcast must carry both the schedule ID and MAC
 * extras. The receiver then shows a success toast, unregisters the delete receivers, removes the
 * matching row from DeviceScheduleTable and reopens ActivityDeviceSettings.
 */
package app.device.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import app.database.DeviceScheduleTable;

public class ScheduleDeleteSuccessReceiver extends BroadcastReceiver {
    public final ActivityDeviceSettings settings;

    public ScheduleDeleteSuccessReceiver(ActivityDeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that lacks either extra is ignored and leaves the receivers registered.
        if (intent.hasExtra("SCHEDULE_DELETE_SCHEDULE_ID") && intent.hasExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS")) {
            Toast.makeText(Application.getInstance(), R.string.deleteScheduleSuccessful, Toast.LENGTH_SHORT).show();
            settings.unregisterDeleteReceivers();
            String mac = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
            // The int ID is passed as its decimal string, so 17 becomes "17".
            DeviceScheduleTable.deleteByServerIdAndElanMac(String.valueOf(intent.getIntExtra("SCHEDULE_DELETE_SCHEDULE_ID", 0)), mac);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
            // ActivityDeviceSettings instance in the task.
            settings.startActivity(new Intent(settings, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
