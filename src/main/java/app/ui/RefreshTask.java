/*
 * Runnable posted by DelayedRefreshReceiver: it reloads the fragment's meter list from the used
 * energy devices, then re-applies the current period index so the period view uses the new meters.
 */
package app.ui;

import app.database.EnergyDeviceTable;

public class RefreshTask implements Runnable {
    public final DelayedRefreshReceiver receiver;

    public RefreshTask(DelayedRefreshReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        EnergyOverviewFragment.setMeterArray(receiver.owner, EnergyDeviceTable.getUsedDevices());
        EnergyOverviewFragment.callSetPeriod(receiver.owner, EnergyOverviewFragment.getPeriodIndex(receiver.owner));
    }
}
