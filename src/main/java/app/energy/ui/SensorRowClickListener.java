/*
 * Click handler for one sensor row that either makes the row's device the one selected sensor of
 * the dialog's energy type or deselects it. Checking records the previous selection, disables and
 * saves that device, and adds a tariff when the dialog has none of that type. Unchecking disables
 * the device, clears its type, removes the tariff this listener created and queues the device in
 * pendingSensors. Both paths end by refreshing the offset adapter.
 */
package app.energy.ui;

import android.view.View;
import android.widget.CheckedTextView;

import app.database.EnergyDeviceTable;
import app.device.UsageRecord;
import app.device.UtilityData;

public class SensorRowClickListener implements View.OnClickListener {

    public final EnergySettingsDialog.EnergyExpandableAdapter owner;
    public final CheckedTextView checkView;
    public final UtilityData value;
    /**
     * Tariff made by this listener's last check. Unchecking removes only this record from the
     * dialog's tariffs, and it is null until the row is first checked through this listener.
     */
    public UsageRecord selectedItem;

    public SensorRowClickListener(EnergySettingsDialog.EnergyExpandableAdapter owner, CheckedTextView checkView, UtilityData value) {
        this.owner = owner;
        this.checkView = checkView;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        if (!checkView.isChecked()) {
            checkView.setChecked(true);
            selectedItem = EnergySettingsDialog.createTariff(value, owner.dialog.getEnergyType());
            // The previous selection is captured before selectSensorOf runs, and it is the device
            // disabled just below.
            owner.dialog.lastSensor = EnergySettingsDialog.getSelectedSensorName(owner.dialog);
            value.enabled = true;
            value.type = owner.dialog.getEnergyType();
            EnergySettingsDialog.selectSensorOf(owner.dialog, value);
            UtilityData temp1 = EnergyDeviceTable.getByUniqueId(EnergySettingsDialog.getLastSensor(owner.dialog));
            if (temp1 != null) {
                temp1.enabled = false;
                EnergyDeviceTable.save(temp1);
            }
            EnergySettingsDialog.removeSensorNameOf(owner.dialog, EnergySettingsDialog.getLastSensor(owner.dialog));
            if (owner.dialog.getTariffs().size() > 0) {
                // found stays true only when no existing tariff has the new sensor's type, so this
                // path adds at most one tariff per type. An empty list always gets the new tariff.
                boolean found = true;
                for (int i = 0; i < owner.dialog.getTariffs().size(); i++) {
                    if (owner.dialog.getTariffs().get(i).utilityType == value.type) {
                        found = false;
                    }
                }
                if (found) {
                    owner.dialog.getTariffs().add(selectedItem);
                }
            } else {
                owner.dialog.getTariffs().add(selectedItem);
            }
        } else {
            checkView.setChecked(false);
            value.enabled = false;
            value.type = null;
            EnergySettingsDialog.applySensorValuesOf(owner.dialog, null);
            // startDate serves as the sensor's id here, as it does in the getByUniqueId lookups.
            EnergySettingsDialog.removeSensorNameOf(owner.dialog, value.startDate);
            if (selectedItem != null) {
                owner.dialog.getTariffs().remove(selectedItem);
            }
            owner.dialog.pendingSensors.add(value);
            EnergyDeviceTable.save(value);
        }
        EnergySettingsDialog.getOffsetAdapter(owner.dialog).notifyDataSetChanged();
    }
}
