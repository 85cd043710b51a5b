/*
 * Broadcast receiver for the schedule time screen. On any broadcast it stops the session unless
 * the activity is finishing, and it refreshes the displayed time in every case.
 */
package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

public class ScheduleTimeReceiver extends BroadcastReceiver {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeReceiver(final ActivityHeatScheduleTime act){
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the activity is finishing, the session is left untouched, but refreshTime still
        // runs.
        if(!ActivityHeatScheduleTime.isFinishing(activity))
            SessionManager.INSTANCE.stopSession();
        activity.refreshTime();
    }
}
