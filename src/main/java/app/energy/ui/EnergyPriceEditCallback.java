/*
 * Result handler for a price dialog opened in edit mode. A non-null value is merged with the
 * captured position, so insertEntry removes the old entry at that index before resolving overlaps
 * against the rest.
 */
package app.energy.ui;

import app.callback.ActionHandler;
import app.device.UsageRecord;

public class EnergyPriceEditCallback implements ActionHandler {
    public final EnergyPriceSettingsFragment fragment;
    public final int position;

    public EnergyPriceEditCallback(EnergyPriceSettingsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object value) {
        if (value != null)
            EnergyPriceSettingsFragment.insertEntry(fragment, (UsageRecord.UsageEntry) value, position);
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... values) {

    }
}
