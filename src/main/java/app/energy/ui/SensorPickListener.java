/*
 * Applies a sensor chosen in the picker to one tariff row of the energy settings. The picked name
 * becomes the dialog's sensor name and is stored under the RFTM_ELE_ key for the row's tariff; the
 * "------" entry is stored as an empty string. The enabled flag of every sensor item is then
 * worked out again from all four stored keys, and removeSensorNameOf is called for each disabled
 * item. Finally the row text is set and applySensorValuesOf is called.
 */
package app.energy.ui;

import app.callback.ActionHandler;
import app.device.UtilityData;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SensorPickListener implements ActionHandler {
    
    public final EnergyRowClickListener row;
    
    public SensorPickListener(EnergyRowClickListener row) {
        this.row = row;
    }
    
    
    @Override
    public void handleAction(ActionKey actionKey, Object result) {
        if (result != null) {
            // The dialog-wide sensor name is overwritten before the tariff is looked up; it is
            // read back below, both for storage and for the row text.
            EnergySettingsDialog.setSensorNames(row.owner.dialog, (String)result);
            String key = EnergySettingsDialog.EnergyExpandableAdapter.getChildNames(row.owner)[row.sensorSlot];

            switch (key){
                case "T1":
                    // The "------" placeholder means no sensor, so the tariff key is set to an
                    // empty string instead of the placeholder.
                    if (EnergySettingsDialog.getSensorNames(row.owner.dialog).equals("------")){
                        Preferences.INSTANCE.writeString("RFTM_ELE_T1", "");
                    } else {
                        Preferences.INSTANCE.writeString("RFTM_ELE_T1", EnergySettingsDialog.getSensorNames(row.owner.dialog));
                    }
                    break;
                case "T2":
                    if (EnergySettingsDialog.getSensorNames(row.owner.dialog).equals("------")){
                        Preferences.INSTANCE.writeString("RFTM_ELE_T2", "");
                    } else {
                        Preferences.INSTANCE.writeString("RFTM_ELE_T2", EnergySettingsDialog.getSensorNames(row.owner.dialog));
                    }
                    break;
                case "T3":
                    if (EnergySettingsDialog.getSensorNames(row.owner.dialog).equals("------")){
                        Preferences.INSTANCE.writeString("RFTM_ELE_T3", "");
                    } else {
                        Preferences.INSTANCE.writeString("RFTM_ELE_T3", EnergySettingsDialog.getSensorNames(row.owner.dialog));
                    }
                    break;
                case "T4":
                    if (EnergySettingsDialog.getSensorNames(row.owner.dialog).equals("------")){
                        Preferences.INSTANCE.writeString("RFTM_ELE_T4", "");
                    } else {
                        Preferences.INSTANCE.writeString("RFTM_ELE_T4", EnergySettingsDialog.getSensorNames(row.owner.dialog));
                    }
                    break;
                default:
                    break;
            }
            
            for (UtilityData data : EnergySettingsDialog.getSensorItems(row.owner.dialog)) {
                // An item stays enabled only if its unit name is assigned to one of the four
                // tariffs and its title is RFTM, the second meter type; for example, an RFPM item
                // with a matching name is still disabled.
                data.enabled = (data.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1")) ||
                        data.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2")) ||
                        data.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3")) ||
                        data.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4"))) &&
                        data.title.equals(EnergyConstants.METER_TYPES[1]);
                
                if (!data.enabled) {
                    EnergySettingsDialog.removeSensorNameOf(row.owner.dialog, data.startDate);
                }
            }
            
            // After storage the placeholder is replaced, for display only, by the lowercased
            // select string; the preference already holds an empty string.
            if (EnergySettingsDialog.getSensorNames(row.owner.dialog).equals("------")){
                EnergySettingsDialog.setSensorNames(row.owner.dialog, Application.getInstance().getString(R.string.select).toLowerCase());
            }
            
            row.valueView.setText(EnergySettingsDialog.getSensorNames(row.owner.dialog));
            // Called only after the enabled flags and the row text are final, passing null.
            EnergySettingsDialog.applySensorValuesOf(row.owner.dialog, null);
        }
    }
    
    @Override
    public void handleActions(ActionKey actionKey, Object... objects) {}
}
