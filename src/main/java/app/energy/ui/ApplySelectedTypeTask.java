/*
 * Applies the energy source choice held by an EnergySettingsDialog to the stored devices, then
 * restarts communication with the units. For electricity, selected type 0, 1 or 2 decides which
 * main devices from EnergyDeviceTable are enabled. Each enabled device gets the dialog's offsetT1
 * to offsetT4 by tariff and is re-registered through removeSensorFromTariffs and then
 * addSensorToTariff. For other settings types, only the dialog's enabled sensor items are
 * re-registered. Devices are saved and a setPrices command goes to the BinaryUdpProtocol service;
 * then the tariff list is deduplicated and the service gets stopService and, ten seconds later,
 * setRfpmValues.
 */
package app.energy.ui;

import android.content.Intent;
import android.util.Log;

import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.UsageRecord;
import app.device.UtilityData;
import app.device.UtilityData.UtilityType;
import app.util.Preferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.ArrayList;

public class ApplySelectedTypeTask implements Runnable {


    /**
     * Dialog that supplies the settings type, selected type, offsets, sensor items and tariff
     * list; this task edits that tariff list and replaces it at the end.
     */
    public final EnergySettingsDialog model;

    public ApplySelectedTypeTask(EnergySettingsDialog model) {

        this.model = model;
    }

    public void run(){

        // The settings type must equal the exact text "Electricity"; any other value takes the
        // else branch.
        if (model.getSettingsType().equals("Electricity")) {

            // The choice is stored before any device is touched, so it persists even when
            // getMainDevices returns null and no device is updated.
            Preferences.INSTANCE.writeInteger("SELECTED_ELE_TYPE", model.getSelectedType());

            // Type 0: RFPM devices supply electricity, RFTM electricity devices are switched off,
            // and the stored RFTM tariff assignments are reset.
            if (model.getSelectedType() == 0) {

                UtilityData[] dataList = EnergyDeviceTable.getMainDevices();

                if (dataList != null) {

                    for (UtilityData tempSensor : dataList) {

                        if ( tempSensor.title.equals("RFTM") && tempSensor.type == UtilityType.electricity) {

                            tempSensor.enabled = false;
                        }

                        // Every RFPM device is first disabled; only those whose unitName contains
                        // FORW_ACTIVE_ENERGY are turned back on, so all other RFPM channels end up
                        // disabled.
                        if( tempSensor.title.equals("RFPM") ) {

                            tempSensor.enabled = false;

                            if (tempSensor.unitName.contains("FORW_ACTIVE_ENERGY") ) {

                                tempSensor.enabled = true;
                                tempSensor.type = UtilityType.electricity;

                                // The tariff tag in the name picks the offset, e.g. a name
                                // containing T1 and TOT takes offsetT1. An enabled
                                // FORW_ACTIVE_ENERGY name without TOT keeps its stored offset and
                                // tariff registration.
                                if (tempSensor.unitName.contains("T1") && tempSensor.unitName.contains("TOT")) {

                                    tempSensor.offset = model.offsetT1;

                                    // Names ending in OST get the offset but are not re-registered
                                    // with the tariffs.
                                    if (!tempSensor.unitName.endsWith("OST")) {

                                        model.removeSensorFromTariffs(tempSensor, false);
                                        model.addSensorToTariff(tempSensor, false);
                                    }
                                }
                                if (tempSensor.unitName.contains("T2") && tempSensor.unitName.contains("TOT")) {

                                    tempSensor.offset = model.offsetT2;
                                    if (!tempSensor.unitName.endsWith("OST")){
                                        model.removeSensorFromTariffs(tempSensor, false);
                                        model.addSensorToTariff(tempSensor, false);
                                    }
                                }

                                if (tempSensor.unitName.contains("T3") && tempSensor.unitName.contains("TOT")) {

                                    tempSensor.offset = model.offsetT3;
                                    if (!tempSensor.unitName.endsWith("OST")){
                                        model.removeSensorFromTariffs(tempSensor, false);
                                        model.addSensorToTariff(tempSensor, false);
                                    }
                                }

                                if (tempSensor.unitName.contains("T4") && tempSensor.unitName.contains("TOT")) {

                                    tempSensor.offset = model.offsetT4;
                                    if (!tempSensor.unitName.endsWith("OST")){
                                        model.removeSensorFromTariffs(tempSensor, false);
                                        model.addSensorToTariff(tempSensor, false);
                                    }
                                }
                            }

                        }

                        // Every main device is saved, whether or not this pass changed it.
                        EnergyDeviceTable.save(tempSensor);
                    }

                    // Resets the four RFTM tariff assignments that type 1 reads to pick its
                    // devices.
                    Preferences.INSTANCE.writeString("RFTM_ELE_T1", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T2", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T3", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T4", "");
                }
            }

            // Type 1: all RFPM devices are disabled, and RFTM devices named in the preferences
            // RFTM_ELE_T1 to T4 supply electricity; RFTM devices not named keep their enabled
            // state.
            if (model.getSelectedType() == 1) {

                UtilityData[] dataList = EnergyDeviceTable.getMainDevices();

                if (dataList != null) {

                    for (UtilityData tempSensor : dataList) {

                        if ( tempSensor.title.equals("RFPM") ) {

                            tempSensor.enabled = false;
                        }

                        // Each preference is read again for every comparison. A device matches
                        // when its title is RFTM and its unitName equals any of the four stored
                        // names.
                        if ((tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1"))
                                || tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2"))
                                || tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3"))
                                || tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4")))

                                && tempSensor.title.equals("RFTM")) {

                            tempSensor.enabled = true;
                            tempSensor.type = UtilityType.electricity;

                            // For each matching device, every electricity tariff has its hour,
                            // day, month and year label arrays replaced with empty arrays.
                            for(int i = 0; i < model.getTariffs().size(); i++) {

                                if(model.getTariffs().get(i).utilityType == UtilityType.electricity) {

                                    model.getTariffs().get(i).dayLabels = new String[0];
                                    model.getTariffs().get(i).monthLabels = new String[0];
                                    model.getTariffs().get(i).yearLabels = new String[0];
                                    model.getTariffs().get(i).hourLabels = new String[0];
                                }
                            }

                            // The four checks are independent. If RFTM_ELE_T1 and RFTM_ELE_T3 hold
                            // the same name, the device is given offsetT1 and then offsetT3, keeps
                            // offsetT3, and is re-registered twice.
                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1"))) {

                                tempSensor.offset = model.offsetT1;
                                model.removeSensorFromTariffs(tempSensor, false);
                                model.addSensorToTariff(tempSensor, false);
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2"))) {

                                tempSensor.offset = model.offsetT2;
                                model.removeSensorFromTariffs(tempSensor, false);
                                model.addSensorToTariff(tempSensor, false);
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3"))) {

                                tempSensor.offset = model.offsetT3;
                                model.removeSensorFromTariffs(tempSensor, false);
                                model.addSensorToTariff(tempSensor, false);
                            }

                            if (tempSensor.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4"))) {

                                tempSensor.offset = model.offsetT4;
                                model.removeSensorFromTariffs(tempSensor, false);
                                model.addSensorToTariff(tempSensor, false);
                            }

                        }

                        EnergyDeviceTable.save(tempSensor);
                    }
                }
            }

            // Type 2: RFTM electricity and RFPM devices are disabled and the RFTM assignments
            // cleared; devices are then enabled from the dialog's sensor items.
            if (model.getSelectedType() == 2) {

                UtilityData[] dataList = EnergyDeviceTable.getMainDevices();

                if (dataList != null) {

                    for (UtilityData tempSensor : dataList) {

                        if ( tempSensor.title.equals("RFTM") && tempSensor.type == UtilityType.electricity) {

                            tempSensor.enabled = false;
                        }

                        if( tempSensor.title.equals("RFPM") ) {

                            tempSensor.enabled = false;
                        }

                        EnergyDeviceTable.save(tempSensor);
                    }

                    Preferences.INSTANCE.writeString("RFTM_ELE_T1", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T2", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T3", "");
                    Preferences.INSTANCE.writeString("RFTM_ELE_T4", "");
                }

                // Items are matched against dataList, the same device objects just saved above, so
                // any device enabled here is written again by the inner save.
                for (UtilityData tempSensor : model.getSensorItems()) {

                    String unitName = tempSensor.unitName;

                    // A leading T1 and the character after it are cut off to get the base name.
                    // For example, T1_ENERGY becomes ENERGY, which then matches T1_ENERGY,
                    // T2_ENERGY and so on.
                    if (unitName.startsWith("T1")) {

                        unitName = unitName.substring(3);
                    }

                    // Disabled items skip matching and keep their offset, but they are still saved
                    // below.
                    if (tempSensor.enabled) {

                        if (dataList != null) {

                            for (UtilityData otherSensor : dataList) {

                                // Any main device whose name contains the base name, except OFFSET
                                // channels, is enabled as electricity, and the tag in its own name
                                // picks the offset: T2_ENERGY gets offsetT2. A name holding
                                // several tags keeps the offset of the last one, checked from T1
                                // to T4.
                                if (otherSensor.unitName.contains(unitName) && !otherSensor.unitName.contains("OFFSET")) {

                                    otherSensor.enabled =  true;
                                    otherSensor.type = UtilityType.electricity;

                                    if (otherSensor.unitName.contains("T1")) {

                                        otherSensor.offset = model.offsetT1;
                                        model.removeSensorFromTariffs(otherSensor, false);
                                        model.addSensorToTariff(otherSensor, false);
                                    }
                                    if (otherSensor.unitName.contains("T2")) {

                                        otherSensor.offset = model.offsetT2;
                                        model.removeSensorFromTariffs(otherSensor, false);
                                        model.addSensorToTariff(otherSensor, false);
                                    }
                                    if (otherSensor.unitName.contains("T3")) {

                                        otherSensor.offset = model.offsetT3;
                                        model.removeSensorFromTariffs(otherSensor, false);
                                        model.addSensorToTariff(otherSensor, false);
                                    }
                                    if (otherSensor.unitName.contains("T4")) {

                                        otherSensor.offset = model.offsetT4;
                                        model.removeSensorFromTariffs(otherSensor, false);
                                        model.addSensorToTariff(otherSensor, false);
                                    }

                                    EnergyDeviceTable.save(otherSensor);
                                }
                            }
                        }

                        // The item itself takes the offset for the tag in its original, unstripped
                        // name, so T1_ENERGY gets offsetT1.
                        if (tempSensor.unitName.contains("T1")) {

                            tempSensor.offset = model.offsetT1;
                        }
                        if (tempSensor.unitName.contains("T2")) {

                            tempSensor.offset = model.offsetT2;
                        }
                        if (tempSensor.unitName.contains("T3")) {

                            tempSensor.offset = model.offsetT3;
                        }
                        if (tempSensor.unitName.contains("T4")) {

                            tempSensor.offset = model.offsetT4;
                        }
                    }

                    EnergyDeviceTable.save(tempSensor);
                }
            }

            // Prices are pushed through the BinaryUdpProtocol service, using the application
            // context.
            Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class)
                    .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.setPrices));

            Log.d("TAG", "addUniqueIdByType: " + EnergyDeviceTable.getUsedDevicesWithValues(false));

        } else {
            //Apply types for water and gas
            boolean remove = true;

            // remove stays true only when no sensor item is enabled.
            for (UtilityData tempSensor : model.getSensorItems()) {

                if (tempSensor.enabled) {

                    tempSensor.offset =  model.offsetT1;
                    // Every enabled item gets offsetT1 whatever its name. The flag passed to both
                    // tariff calls is true only for names starting with T1_.
                    model.removeSensorFromTariffs(tempSensor, tempSensor.unitName.startsWith("T1_"));
                    model.addSensorToTariff(tempSensor, tempSensor.unitName.startsWith("T1_"));
                    EnergyDeviceTable.save(tempSensor);
                    remove = false;
                }
            }

            // With no enabled sensor, removeFirstLabel is applied to the first price record whose
            // utility type matches the settings label; if no such record exists, nothing is
            // removed.
            if (remove) {

                UsageRecord tempTariff = EnergyPriceTable.getFirstByType(UtilityType.fromLabel(model.getSettingsType()));

                if (tempTariff != null) {

                    model.removeFirstLabel(tempTariff);
                }
            }

            Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class)
                    .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.setPrices));
        }

        // Duplicates are dropped through contains, which uses UsageRecord.equals, keeping first
        // occurrences in their original order; tariffs [A, B, A] become [A, B]. This runs for
        // every settings type, after the branches above may have re-added sensors.
        ArrayList<UsageRecord> listTmp = new ArrayList<>();

        for(UsageRecord tempTariff : model.getTariffs()){

            if(!listTmp.contains(tempTariff)){

                listTmp.add(tempTariff);
            }
        }

        model.setTariffs(listTmp);

        // The service is stopped and then restarted with setRfpmValues after a fixed ten-second
        // pause that blocks the thread running this task. These two intents use the dialog's
        // activity as their context.
        model.getActivity().startService(new Intent(model.getActivity(), BinaryUdpProtocol.class)
                .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.stopService));

        try{
            Thread.sleep(10000);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        model.getActivity().startService(new Intent(model.getActivity(), BinaryUdpProtocol.class)
                .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.setRfpmValues));

    }
}
