/*
 * Ends a busy period: it clears the fragment's busy flag and, outside holiday mode, sets the seek
 * bar lock from that flag again.
 */
package app.alarm.ui;

public class TemperatureUpdateTask implements Runnable {

    public final HeatModeFragment fragment;

    public TemperatureUpdateTask(HeatModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HeatModeFragment.setBusy(fragment, false);

        if (!HeatModeFragment.isHolidayMode(fragment)) {
            HeatModeFragment.getSeekBar(fragment).setSeekBarLocked(!HeatModeFragment.isBusy(fragment), false);
        }
    }
}
