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
            a.b.f.a.h dialog = EnergyPriceSettingsFragment.newInstance((String) data);
            dialog.a(fragment.n(), "energyPriceSettings");
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... data) {

    }
}
