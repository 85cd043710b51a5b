/*
 * Takes the number entered for an offset row and applies it in three places: the row's text (two
 * decimals), the dialog's offset for that tariff and a stored preference. The tariff is the
 * adapter's child name at the row's sensorSlot. A slot named anything other than T1 to T4 only has
 * its text updated.
 */
package app.energy.ui;

import android.text.TextUtils;

import app.callback.ActionHandler;
import app.util.Preferences;

import java.util.Locale;

public class OffsetInputListener implements ActionHandler {

    public final EnergyRowClickListener row;

    public OffsetInputListener(EnergyRowClickListener row) {
        this.row = row;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object result) {
        // A null or empty result leaves the row and the stored offsets unchanged.
        if (result != null) {
            String res = (String) result;
            if (!TextUtils.isEmpty(res)) {
                float price = Float.parseFloat(res);
                // Locale.US keeps a dot as the decimal separator, so 3.456 is shown as 3.46 and
                // can be parsed again on the next row click.
                row.valueView.setText(String.format(Locale.US, "%.2f", price));
                switch (EnergySettingsDialog.EnergyExpandableAdapter.getChildNames(row.owner)[row.sensorSlot]) {
                    case "T1":
                        EnergySettingsDialog.setOffsetT1(row.owner.dialog, Float.parseFloat(res));
                        Preferences.INSTANCE.writeFloat("OFFSET_ELE_T1", Float.parseFloat(res));
                        break;
                    case "T2":
                        EnergySettingsDialog.setOffsetT2(row.owner.dialog, Float.parseFloat(res));
                        Preferences.INSTANCE.writeFloat("OFFSET_ELE_T2", Float.parseFloat(res));
                        break;
                    case "T3":
                        EnergySettingsDialog.setOffsetT3(row.owner.dialog, Float.parseFloat(res));
                        Preferences.INSTANCE.writeFloat("OFFSET_ELE_T3", Float.parseFloat(res));
                        break;
                    case "T4":
                        EnergySettingsDialog.setOffsetT4(row.owner.dialog, Float.parseFloat(res));
                        Preferences.INSTANCE.writeFloat("OFFSET_ELE_T4", Float.parseFloat(res));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only single results are used; the multi-value callback does nothing.
     */
    @Override
    public void handleActions(ActionKey actionKey, Object... objects) {

    }
}
