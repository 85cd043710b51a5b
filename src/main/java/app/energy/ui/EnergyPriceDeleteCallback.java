/*
 * Confirmation action for deleting a price entry. It removes the entry at the position captured at
 * long-click time, re-sorts the list by start and notifies the adapter so the list redraws.
 */
package app.energy.ui;

public class EnergyPriceDeleteCallback implements Runnable {
    public final EnergyPriceSettingsFragment fragment;
    public final int position;

    public EnergyPriceDeleteCallback(EnergyPriceSettingsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        EnergyPriceSettingsFragment.getPriceEntries(fragment).remove(position);
        EnergyPriceSettingsFragment.sortEntries(EnergyPriceSettingsFragment.getPriceEntries(fragment));
        EnergyPriceSettingsFragment.getPriceAdapter(fragment).notifyDataSetChanged();
    }
}
