/*
 * A posted task that selects the cell at the stored row and column in the schedule activity's time
 * view when it runs, not when it is created.
 */
package app.device.schedule;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

public class ApplyScheduleRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;
    public final int row;
    public final int column;

    public ApplyScheduleRunnable(ActivityDeviceTimeSchedule activity, int row, int column) {
        this.activity = activity;
        this.row = row;
        this.column = column;
        
    }
    
    @Override
    public void run() {
           
            ActivityDeviceTimeSchedule.getTimeView(activity).selectEntry(row, column);
    }

}
