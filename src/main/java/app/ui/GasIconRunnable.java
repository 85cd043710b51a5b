/*
 * Switches the gas part of the energy fragment to its active look, much as the electricity
 * runnable does. It then hides the electricity progress bar, shows the gas values and posts a
 * ViewStartTask built from itself on the fragment's handler half a second later.
 */
package app.ui;

import android.support.v4.content.ContextCompat;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

/*
This runnable switches the gas views to their active state.
*/
public class GasIconRunnable implements Runnable {
    public final EnergyOverviewFragment holder;

    public GasIconRunnable(EnergyOverviewFragment energyOverviewFragment) {
        holder = energyOverviewFragment;
    }

    @Override
    public void run() {
        // Colours are resolved through the fragment's Context, so they are skipped while the
        // fragment is detached.
        if (holder.getContext() != null && holder.isAdded()) {
            EnergyOverviewFragment.getGasConsumptionView(holder).setTextColor(ContextCompat.getColor(holder.getContext(), R.color.b_yellow_gas));
            EnergyOverviewFragment.getGasSavingView(holder).setTextColor(ContextCompat.getColor(holder.getContext(), R.color.white));
        }
        EnergyOverviewFragment.getGasSavingIcon(holder).setImageResource(EnergyOverviewFragment.getGasColor(holder));
        EnergyOverviewFragment.getGasIcon(holder).setPadding(0, 0, 0, 0);
        EnergyOverviewFragment.getGasIcon(holder).setImageResource(R.drawable.ikona_plyn_on);
        // INVISIBLE keeps the bar's layout space, unlike the GONE used by the electricity
        // runnable.
        EnergyOverviewFragment.getEleProgress(holder).setVisibility(View.INVISIBLE);
        EnergyOverviewFragment.callShowGasValues(holder);
        // The 500 ms delay goes through the fragment's own handler, so the follow-up task runs on
        // that handler's thread.
        EnergyOverviewFragment.getHandler(holder).postDelayed(new ViewStartTask(this), 500);
    }
}
