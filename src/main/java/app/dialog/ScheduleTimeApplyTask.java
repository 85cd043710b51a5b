/*
 * Runnable that, when run, selects the segment in the activity's time picker for the hour and
 * minute that were captured when it was constructed.
 */
package app.dialog;

import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

public class ScheduleTimeApplyTask implements Runnable {
    public final ActivityHeatScheduleTime activity;
    public final int hour;
    public final int minute;

    public ScheduleTimeApplyTask(final ActivityHeatScheduleTime act, final int hour, final int minute){
        activity = act;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void run() {
        ActivityHeatScheduleTime.getTimePicker(activity).selectSegment(hour, minute);
    }
}
