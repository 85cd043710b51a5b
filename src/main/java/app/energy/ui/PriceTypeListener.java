/*
 * Callback for the tariff picker: a non-null choice, cast to String, opens
 * EnergyPriceSettingsFragment for that value through fragment.n() under tag energyPriceSettings;
 * null choices and multi-value callbacks do nothing.
 */
package app.energy.ui;

import app.callback.ActionHandler;

public class PriceTypeListener implements ActionHandler {

    public final EnergySettingsFragment fragment;

    public PriceTypeListener(EnergySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object data) {
        if (data != null) {
            android.support.v4.app.DialogFragment dialog = EnergyPriceSettingsFragment.newInstance((String) data);
            dialog.a(fragment.n(), "energyPriceSettings");
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... data) {

    }
}
