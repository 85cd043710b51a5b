/*
 * Runs the callLoadEleValues step on the fragment held by the owning GasIconRunnable.
 */
package app.ui;

class ViewStartTask
  implements Runnable
{
  final GasIconRunnable owner;

  ViewStartTask(GasIconRunnable owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    EnergyOverviewFragment.callLoadEleValues(owner.holder);
  }
}
