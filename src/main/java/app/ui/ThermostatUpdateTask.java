/*
 * Second step of the energy overview refresh: if no button distance is stored yet, it scrolls to
 * the selected period and saves that offset, then loads gas values.
 */
package app.ui;

class ThermostatUpdateTask
        implements Runnable
{
  private final ThermostatViewTask owner;

  ThermostatUpdateTask(ThermostatViewTask owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    // Once a non-zero distance is saved, later runs skip the scroll and only load the gas values.
    if (EnergyOverviewFragment.callGetButtonDistance(owner.holder) == 0.0F) {
      EnergyOverviewFragment.callMovePeriodView(owner.holder, EnergyOverviewFragment.callGetSelectedPeriodView(owner.holder));
      EnergyOverviewFragment.callSaveButtonDistance(owner.holder, EnergyOverviewFragment.callGetScrollOffset(owner.holder, EnergyOverviewFragment.callGetSelectedPeriodView(owner.holder)));
    }
    EnergyOverviewFragment.callLoadGasValues(owner.holder);
  }
}
