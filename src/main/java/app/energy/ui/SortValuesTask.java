/*
 * Rebuilds an EnergySettingsDialog's sensor list and tariff offsets from stored devices, reading
 * back the offsets that ApplySelectedTypeTask writes. It clears the list and zeroes offsetT1 to
 * offsetT4. It then adds the dialog's disabled sensors, plus its enabled sensors of the dialog's
 * energy type, each reloaded from EnergyDeviceTable by the id held in startDate. A second pass
 * over the main devices adds base T1 channels when the selected type is neither 0 nor 1. The same
 * pass reads each tariff offset using the name rules of selected types 0, 1 and 2, and price text
 * updates are posted to the UI thread.
 */
package app.energy.ui;

import android.util.Log;

import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.UtilityData;
import app.util.Preferences;

public class SortValuesTask implements Runnable {


    /**
     * Dialog whose sensor items, offsets, sensorList and tariffList this task overwrites.
     */
    public final EnergySettingsDialog model;

    public SortValuesTask(EnergySettingsDialog model) {

        this.model = model;
    }

    public void run(){

        // Offsets start at 0.0, so a tariff with no matching device shows zero.
        model.getSensorItems().clear();
        model.offsetT1 = 0.0;
        model.offsetT2 = 0.0;
        model.offsetT3 = 0.0;
        model.offsetT4 = 0.0;

        for (UtilityData tempSensor : model.sensors) {

            // STATUS and OFFSET channels are never listed from model.sensors.
            if (!tempSensor.unitName.contains("STATUS") && !tempSensor.unitName.contains("OFFSET")) {

                if (tempSensor.enabled) {

                    // Enabled sensors of another energy type are left out, while disabled sensors
                    // are listed whatever their type.
                    if (tempSensor.type == model.getEnergyType()) {

                        // The list gets the object EnergyDeviceTable returns for the id in
                        // startDate. sensorList becomes this same list object, and the full price
                        // table is reloaded on every match.
                        UtilityData foundedItem = EnergyDeviceTable.getByUniqueId(tempSensor.startDate);
                        model.getSensorItems().add(foundedItem);
                        model.sensorList = model.getSensorItems();
                        model.tariffList = EnergyPriceTable.getAllEnergyPrices();
                        // offsetT1 keeps the offset of the last enabled match; the second pass
                        // below may overwrite it.
                        model.offsetT1 = foundedItem.offset;
                        model.getActivity().runOnUiThread(new PriceTextUpdater(this));
                    }
                } else {
                    model.getSensorItems().add(EnergyDeviceTable.getByUniqueId(tempSensor.startDate));
                }
            }
        }

        // For electricity type 2, everything collected so far is dropped, so the list holds only
        // the main-device T1 channels added below.
        if (model.getSettingsType().equals("Electricity") && model.getSelectedType() == 2) {

            model.getSensorItems().clear();
        }

        //Sorting sensors -- end
        UtilityData[] dataList = EnergyDeviceTable.getMainDevices();

        if (dataList != null) {

            for (UtilityData tempSensor : dataList) {

                // Base T1 channels, meaning names without _TOT, _L1, _L2, _L3 or _OFFSET, are
                // listed for any selected type other than 0 and 1, whatever the settings type.
                // Enabled ones are listed only when their type is the dialog's energy type.
                if (model.getSelectedType() != 1 && model.getSelectedType() != 0){

                    if (tempSensor.unitName.startsWith("T1") && !tempSensor.unitName.contains("_TOT")
                            && !tempSensor.unitName.contains("_L1") && !tempSensor.unitName.contains("_L2")
                            && !tempSensor.unitName.contains("_L3") && !tempSensor.unitName.contains("_OFFSET")) {

                        if (tempSensor.enabled) {

                            if (tempSensor.type == model.getEnergyType()) {

                                UtilityData foundedItem = EnergyDeviceTable.getByUniqueId(tempSensor.startDate);
                                foundedItem.enabled = true;
                                foundedItem.type = model.getEnergyType();
                                model.offsetT1 = foundedItem.offset;
                                model.getActivity().runOnUiThread(new PriceTextRefresher(this));
                                model.getSensorItems().add(foundedItem);
                            }
                        } else {
                            model.getSensorItems().add(EnergyDeviceTable.getByUniqueId(tempSensor.startDate));
                        }
                    }
                }

                // Offsets are never read from names containing OFFSET or OST.
                if (!tempSensor.unitName.contains("OFFSET") && !tempSensor.unitName.contains("OST")) {

                    // Type 0: a name holding TOT, FORW_ACTIVE_ENERGY and a tag Tn sets offsetTn,
                    // whether or not the device is enabled.
                    if (model.getSelectedType() == 0 ) {

                        if (tempSensor.unitName.contains("TOT") && tempSensor.unitName.contains("T1") && tempSensor.unitName.contains("FORW_ACTIVE_ENERGY")) {

                            model.offsetT1 = tempSensor.offset;
                        }

                        if (tempSensor.unitName.contains("TOT") && tempSensor.unitName.contains("T2") && tempSensor.unitName.contains("FORW_ACTIVE_ENERGY")) {

                            model.offsetT2 = tempSensor.offset;
                        }
                        if (tempSensor.unitName.contains("TOT") && tempSensor.unitName.contains("T3") && tempSensor.unitName.contains("FORW_ACTIVE_ENERGY")) {

                            model.offsetT3 = tempSensor.offset;
                        }
                        if (tempSensor.unitName.contains("TOT") && tempSensor.unitName.contains("T4") && tempSensor.unitName.contains("FORW_ACTIVE_ENERGY")) {

                            model.offsetT4 = tempSensor.offset;
                        }
                    }

                    // Type 2 reads offsets only from enabled base channels whose name starts with
                    // the tag: T3_X sets offsetT3, while T3_TOT_X or T3_L1_X are ignored.
                    if (model.getSelectedType() == 2) {

                        if (tempSensor.enabled) {

                            if (tempSensor.unitName.startsWith("T1")) {

                                if (!tempSensor.unitName.contains("TOT") && !tempSensor.unitName.contains("L1")
                                        && !tempSensor.unitName.contains("L2") && !tempSensor.unitName.contains("L3")
                                        && !tempSensor.unitName.contains("OFFSET")) {

                                    model.offsetT1 = tempSensor.offset;
                                }
                            }

                            if (tempSensor.unitName.startsWith("T2")) {

                                if (!tempSensor.unitName.contains("TOT") && !tempSensor.unitName.contains("L1") && !tempSensor.unitName.contains("L2") && !tempSensor.unitName.contains("L3")
                                        && !tempSensor.unitName.contains("OFFSET")) {

                                    model.offsetT2 = tempSensor.offset;
                                }
                            }

                            if (tempSensor.unitName.startsWith("T3")) {

                                if (!tempSensor.unitName.contains("TOT") && !tempSensor.unitName.contains("L1") && !tempSensor.unitName.contains("L2") && !tempSensor.unitName.contains("L3")
                                        && !tempSensor.unitName.contains("OFFSET")) {

                                    model.offsetT3 = tempSensor.offset;
                                }
                            }

                            if (tempSensor.unitName.startsWith("T4")) {

                                if (!tempSensor.unitName.contains("TOT") && !tempSensor.unitName.contains("L1") && !tempSensor.unitName.contains("L2") && !tempSensor.unitName.contains("L3")
                                        && !tempSensor.unitName.contains("OFFSET")) {

                                    model.offsetT4 = tempSensor.offset;
                                }
                            }
                        }
                    }

                    // Type 1: an enabled device whose name equals the stored RFTM_ELE_Tn
                    // preference sets offsetTn. If the same name is stored for two tariffs, both
                    // get that device's offset.
                    if (model.getSelectedType() == 1) {

                        if (tempSensor.enabled) {

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1"))) {

                                model.offsetT1 = tempSensor.offset;
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2"))) {

                                model.offsetT2 = tempSensor.offset;
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3"))) {

                                model.offsetT3 = tempSensor.offset;
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4"))) {

                                model.offsetT4 = tempSensor.offset;
                            }
                        }
                    }
                }
            }
        }


        Log.e("showOnlyValue", "END - showOnlyValueAndSortUnusedAndUsedRftm");
    }
}
