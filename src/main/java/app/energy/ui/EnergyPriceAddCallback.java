/*
 * Result handler for a price dialog opened in add mode. A non-null value is cast to a UsageEntry
 * and merged with position -1, so no existing entry is removed first.
 */
package app.energy.ui;

import app.callback.ActionHandler;
import app.device.UsageRecord;

public class EnergyPriceAddCallback implements ActionHandler {
    public final EnergyPriceSettingsFragment fragment;

    public EnergyPriceAddCallback(EnergyPriceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object value) {
        if (value != null)
            EnergyPriceSettingsFragment.insertEntry(fragment, (UsageRecord.UsageEntry) value, -1);
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... values) {

    }
}
