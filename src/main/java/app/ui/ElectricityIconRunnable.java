/*
 * Switches the electricity part of the energy fragment to its active look. Every view and value is
 * reached through the fragment's static accessors. The runnable then hides the electricity
 * progress bar and has the fragment show its electricity values.
 */
package app.ui;

import android.support.v4.content.ContextCompat;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

/*
This runnable switches the electricity views to their active state.
*/
public class ElectricityIconRunnable implements Runnable {
    public final EnergyOverviewFragment holder;

    public ElectricityIconRunnable(EnergyOverviewFragment energyOverviewFragment) {
        holder = energyOverviewFragment;
    }

    @Override
    public void run() {
        // Text colours need a Context, so they are set only while the fragment is attached. The
        // icon, padding and visibility steps below run either way.
        if (holder.getContext() != null && holder.isAdded()) {
            EnergyOverviewFragment.getEleConsumptionView(holder).setTextColor(ContextCompat.getColor(holder.getContext(), R.color.b_red_ele));
            EnergyOverviewFragment.getEleSavingView(holder).setTextColor(ContextCompat.getColor(holder.getContext(), R.color.white));
        }

        // The saving icon takes whatever resource id getEleColor returns for this fragment.
        EnergyOverviewFragment.getEleSavingIcon(holder).setImageResource(EnergyOverviewFragment.getEleColor(holder));
        EnergyOverviewFragment.getEleIcon(holder).setPadding(0, 0, 0, 0);
        EnergyOverviewFragment.getEleIcon(holder).setImageResource(R.drawable.ikona_elektrika_on);
        EnergyOverviewFragment.getEleProgress(holder).setVisibility(View.GONE);
        EnergyOverviewFragment.callShowEleValues(holder);
    }
}
