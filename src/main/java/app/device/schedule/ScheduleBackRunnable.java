/*
 * Back action for the schedule screen. It stops the session, then goes to the application guide's
 * page 4 with the list shown if the screen came from the guide. Otherwise it goes to the device
 * settings screen with CLEAR_TOP.
 */
package app.device.schedule;

import android.content.Intent;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.util.SessionManager;

public class ScheduleBackRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;

    public ScheduleBackRunnable(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The session is stopped before either navigation branch, so both routes leave with it
        // ended.
        SessionManager.INSTANCE.stopSession();

        if (ActivityDeviceTimeSchedule.isOpenedFromGuide(activity)) {
            activity.startActivity(new Intent(activity, ActivityApplicationGuide.class)
                    .putExtra("toPageNo", 4)
                    .putExtra("showList", true)
            );
        } else {
            // CLEAR_TOP reuses a settings screen already in the task and finishes this one above
            // it.
            activity.startActivity(new Intent(ActivityDeviceTimeSchedule.getActivity(activity), ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
