/*
 * Handles a tap on one row of the energy settings list, where mode picks the editor to open: 0
 * opens a sensor picker, 1 a number input for an offset and 2 a number input for a price. Each
 * editor starts from the row's current text. It gets a listener that holds this object, so the
 * result can be written back to valueView and to the tariff found at sensorSlot.
 */
package app.energy.ui;

import android.view.View;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.device.UtilityData;
import app.picker.NumberInputDialog;
import app.picker.StringPickerFragment;
import lib.math.Statistics;

public class EnergyRowClickListener implements View.OnClickListener {

    public final EnergySettingsDialog.EnergyExpandableAdapter owner;
    public final int mode;
    public final int sensorSlot;
    public final TextView valueView;
    
    public EnergyRowClickListener(EnergySettingsDialog.EnergyExpandableAdapter owner, int mode, int sensorSlot, TextView valueView) {
        this.owner = owner;
        this.mode = mode;
        this.sensorSlot = sensorSlot;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // One extra slot holds the "------" entry at index 0, which means no sensor; the
                // sensors follow from index 1 in list order.
                String[] items = new String[EnergySettingsDialog.getSensorItems(owner.dialog).size() + 1];
                items[0] = "------";
                int i = 1;
                for (UtilityData data : EnergySettingsDialog.getSensorItems(owner.dialog)) {
                    String name = data.unitName;
                    // Names that start with T1 lose their first three characters, so "T1 Boiler"
                    // is listed as "Boiler".
                    if(name.startsWith("T1")){
                        name = name.substring(3);
                    }
                    items[i] = name;
                    i++;
                }
                StringPickerFragment picker = StringPickerFragment.newInstance(items, ActionHandler.ActionKey.energySensorPicker);
                picker.setCallback(new SensorPickListener(this));
                picker.show(owner.dialog.t(), "picker");
                break;
            case 1:
                String origCost2Text = valueView.getText().toString();
                float price2;
                // Text that does not parse as a number, such as an empty row, starts the input at
                // 0.
                if (Statistics.isFloatNumber(origCost2Text)) {
                    price2 = Float.parseFloat(origCost2Text);
                } else {
                    price2 = 0;
                }
                NumberInputDialog input = NumberInputDialog.newInstance(ActionHandler.ActionKey.energyOffset, price2);
                input.setListener(new OffsetInputListener(this));
                input.show(owner.dialog.t(), "numberInputDialog");
                break;
            case 2:
                String origCostText = valueView.getText().toString();
                float price;
                // the shown price is followed by a space and the currency
                String substring = origCostText.substring(0, origCostText.indexOf(" "));
                // For example, a row reading 12.5 followed by a currency starts the input at 12.5,
                // while a first word that is not a number falls back to 0.
                if (Statistics.isFloatNumber(substring)) {
                    price = Float.parseFloat(substring);
                } else {
                    price = 0;
                }
                NumberInputDialog dialog = NumberInputDialog.newInstance(ActionHandler.ActionKey.energyPrice, price);
                dialog.setListener(new PriceInputListener(this));
                dialog.show(owner.dialog.t(), "numberInputDialog");
                break;
            default:
                break;
        }
    }
}
