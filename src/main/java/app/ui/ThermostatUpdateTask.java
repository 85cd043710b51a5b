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
    if (EnergyOverviewFragment.getButtonDistance(owner.holder) == 0.0F) {
      EnergyOverviewFragment.selectPeriodViewOf(owner.holder, EnergyOverviewFragment.peekSelectedPeriodView(owner.holder));
      EnergyOverviewFragment.setButtonDistance(owner.holder, EnergyOverviewFragment.getViewOffsetOf(owner.holder, EnergyOverviewFragment.peekSelectedPeriodView(owner.holder)));
    }
    EnergyOverviewFragment.refreshGasViews(owner.holder);
  }
}
