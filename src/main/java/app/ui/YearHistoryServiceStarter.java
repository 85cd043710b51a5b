/*
 * Starts the BinaryUdpProtocol service with the getRfpmYearHistory command when the fragment's h()
 * is not null. Otherwise it posts the fragment's scroll runnable on its scroll handler to run
 * again 2000 ms later.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class YearHistoryServiceStarter implements Runnable {
    public final EnergyOverviewFragment meterDataFragment;

    public YearHistoryServiceStarter(EnergyOverviewFragment nd) {
        meterDataFragment = nd;
    }

    @Override
    public void run() {
        if (meterDataFragment.h() != null)
            meterDataFragment.h().startService(new Intent(meterDataFragment.h(), BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.getRfpmYearHistory));
        else
            EnergyOverviewFragment.getScrollHandler(meterDataFragment).postDelayed(EnergyOverviewFragment.getScrollRunnable(meterDataFragment), 2000);
    }
}
