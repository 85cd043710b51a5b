/*
 * Self-rescheduling Runnable: each run reloads the fragment's meter list from the used energy
 * devices and re-posts itself on the fragment's calendar handler ten seconds later. It repeats
 * until it is removed from that handler.
 */
package app.ui;

import app.database.EnergyDeviceTable;

public class PeriodicRefreshTask implements Runnable {
    public final EnergyOverviewFragment owner;

    public PeriodicRefreshTask(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EnergyOverviewFragment.setMeterArray(this.owner, EnergyDeviceTable.getUsedDevices());
        EnergyOverviewFragment.getCalendarHandler(this.owner).postDelayed(this, 10000);
    }
}
