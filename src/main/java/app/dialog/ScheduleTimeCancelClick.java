/*
 * Dialog button handler that closes the schedule time screen by finishing its activity. It does
 * the same whichever button index it receives.
 */
package app.dialog;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

public class ScheduleTimeCancelClick implements DialogInterface.OnClickListener {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeCancelClick(final ActivityHeatScheduleTime act){
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
