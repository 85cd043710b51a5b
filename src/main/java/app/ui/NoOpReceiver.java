/*
 * Receives broadcasts for the energy fragment and does nothing with them. The stored fragment
 * reference is not used in onReceive.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
When broadcast is catched, it does nothing
 */
public class NoOpReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment holder;

    public NoOpReceiver(EnergyOverviewFragment energyOverviewFragment) {
        holder = energyOverviewFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
