/*
 * Dialog button handler that finishes the schedule time activity. It behaves exactly like the
 * cancel handler, so both buttons leave the screen the same way.
 */
package app.dialog;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

public class ScheduleTimeOkClick implements DialogInterface.OnClickListener {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeOkClick(final ActivityHeatScheduleTime act){
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
