/*
 * Stops the current session and returns to the heat settings screen. Because of
 * FLAG_ACTIVITY_CLEAR_TOP, an ActivityHeatSetting already in the task comes to the front and the
 * activities above it are finished.
 */
package app.dialog;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

public class ScheduleTimeOpenSettingTask implements Runnable {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeOpenSettingTask(final ActivityHeatScheduleTime act){
        activity = act;
    }


    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        // The intent is built from the context returned by getActivity rather than from the field
        // itself.
        activity.startActivity(new Intent(ActivityHeatScheduleTime.getActivity(activity), ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
