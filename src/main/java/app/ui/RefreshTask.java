package app.ui;

import app.database.EnergyDeviceTable;

public class RefreshTask implements Runnable {
    public final DelayedRefreshReceiver receiver;

    public RefreshTask(DelayedRefreshReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        EnergyOverviewFragment.setMeterList(receiver.owner, EnergyDeviceTable.getUsedDevices());
        EnergyOverviewFragment.selectPeriodIndex(receiver.owner, EnergyOverviewFragment.getPeriodIndex(receiver.owner));
    }
}
