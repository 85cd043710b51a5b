/*
 * Makes the energy fragment's loading progress bar visible whenever a broadcast arrives. The
 * broadcast's contents are not read, and nothing here hides the bar again.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/*
When broadcast is catched, it shows loading ProgressBar
 */
public class ShowViewReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment holder;

    public ShowViewReceiver(EnergyOverviewFragment energyOverviewFragment) {
        holder = energyOverviewFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EnergyOverviewFragment.getProgressBar(holder).setVisibility(View.VISIBLE);
    }
}
