/*
 * Runnable posted by VisibilityReceiver: it reloads the owning fragment's meter list from the used
 * energy devices, then re-applies the fragment's current period index, so the period view is
 * rebuilt with the fresh meters.
 */
package app.ui;

import app.database.EnergyDeviceTable;

public class DelayedPollTask implements Runnable {
    public final VisibilityReceiver task;

    public DelayedPollTask(VisibilityReceiver task) {
        this.task = task;
    }

    @Override
    public void run() {
        EnergyOverviewFragment.setMeterArray(this.task.owner, EnergyDeviceTable.getUsedDevices());
        EnergyOverviewFragment.callSetPeriod(this.task.owner, EnergyOverviewFragment.getPeriodIndex(this.task.owner));
    }
}
