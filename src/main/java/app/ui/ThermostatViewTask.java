/*
 * Shows the water figures on the energy overview: it sets text colours, swaps the water icons,
 * hides the progress view and shows the values. It then queues the gas step half a second later on
 * the fragment's handler.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

import android.support.v4.content.ContextCompat;

class ThermostatViewTask
        implements Runnable
{
  final EnergyOverviewFragment holder;

  ThermostatViewTask(EnergyOverviewFragment holder)
  {
    this.holder = holder;
  }
  
  public void run()
  {
    // Colours need a context, so they are set only while the fragment is attached; the remaining
    // view updates run either way.
    if ((this.holder.getContext() != null) && (this.holder.isAdded()))
    {
      EnergyOverviewFragment.getWaterConsumptionView(this.holder).setTextColor(ContextCompat.a(this.holder.getContext(), R.color.b_blue_water));
      EnergyOverviewFragment.getWaterSavingView(this.holder).setTextColor(ContextCompat.a(this.holder.getContext(), R.color.white));
    }
    EnergyOverviewFragment.getWaterSavingIcon(this.holder).setImageResource(EnergyOverviewFragment.getWaterColor(this.holder));
    EnergyOverviewFragment.getWaterProgress(this.holder).setVisibility(View.INVISIBLE);
    EnergyOverviewFragment.getWaterIcon(this.holder).setPadding(0, 0, 0, 0);
    EnergyOverviewFragment.getWaterIcon(this.holder).setImageResource(R.drawable.ikona_voda_on);
    EnergyOverviewFragment.callShowWaterValues(this.holder);
    // Chains the refresh: water values now, then after 500 ms the period scroll and gas values in
    // ThermostatUpdateTask.
    EnergyOverviewFragment.getHandler(this.holder).postDelayed(new ThermostatUpdateTask(this), 500L);
  }
}
