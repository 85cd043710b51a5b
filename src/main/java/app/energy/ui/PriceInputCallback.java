/*
 * Takes an entered price and writes it into the fragment's default-price view, formatted to two
 * decimals and followed by the currency string stored in preferences.
 */
package app.energy.ui;

import app.callback.ActionHandler;
import app.util.Preferences;

import java.util.Locale;

public class PriceInputCallback implements ActionHandler {
    public final EnergyPriceSettingsFragment fragment;

    public PriceInputCallback(EnergyPriceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object value) {
        // Null or empty input leaves the view unchanged; non-numeric text makes parseDouble throw.
        if (value != null && !((String) value).isEmpty())
            EnergyPriceSettingsFragment.getDefaultPriceView(fragment).setText(
                    String.format(
                            Locale.US, "%.2f %s",
                            Double.parseDouble((String) value),
                            Preferences.INSTANCE.readString("currency")
                    )
            );
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... values) {

    }
}
