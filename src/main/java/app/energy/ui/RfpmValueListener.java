/*
 * Applies a price entered in the price dialog. Only sensor type 0 is handled: its text view is
 * refreshed and its single price amount is updated; other types ignore the value.
 */
package app.energy.ui;

import android.widget.TextView;

import app.callback.ActionHandler;
import app.util.Preferences;

import java.util.Locale;

public class RfpmValueListener implements ActionHandler {
    
    public final EnergyPriceDialog owner;
    public final int sensorType;
    
    public RfpmValueListener(EnergyPriceDialog owner, int sensorType) {
        this.owner = owner;
        this.sensorType = sensorType;
    }
    
    @Override
    public void handleAction(ActionKey actionKey, Object result) {
        // The result must be a String, because the cast fails otherwise, and it must be non-empty.
        // Number parsing throws if the text is not numeric.
        if (result != null && !((String) result).isEmpty()) {
            if (sensorType == 0) {
                TextView priceText = EnergyPriceDialog.getPriceText(owner);
                priceText.setText(String.format(
                        Locale.US,
                        "%.2f %s",
                        Double.parseDouble((String) result),
                        Preferences.INSTANCE.readString("currency")));
                // The same text is parsed again, so the value stored in amount is the full typed
                // value. The label is rounded to two decimals.
                EnergyPriceDialog.getSinglePrice(owner).amount = Double.valueOf((String) result);
            }
        }
    }
    
    @Override
    public void handleActions(ActionKey actionKey, Object... objects) {}
}
