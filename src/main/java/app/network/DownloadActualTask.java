/*
 * Refreshes an energy meter in the background through BinaryUdpProtocol. It reads unit info, state
 * and configuration, renews the authorization token when needed, then requests current values for
 * the chosen devices in batches and, if asked, downloads recent history for each used device.
 * Progress goes out as broadcasts named with the package name plus a suffix, and the protocol
 * object serves both as the connection and as the Context. History runs are held back through
 * Application.active and Application.timestampMillis, which WholeHistoryDownloadTask also reads
 * and writes; onPostExecute may then call startSetDevicesFor.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.database.EnergyDeviceTable;
import app.device.Device2;
import app.device.UtilityData;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DownloadActualTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;
    /**
     * Decides whether the history phase runs after the actual values and whether onPostExecute may
     * call startSetDevicesFor.
     */
    public final boolean downloadHistory;
    public DownloadActualTask(BinaryUdpProtocol protocol, boolean downloadHistory) {
        this.protocol = protocol;
        this.downloadHistory = downloadHistory;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Unit info, state and configuration are read first, so the device checks below see
        // current data.
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        BinaryUdpProtocol.getStateResult(protocol);
        BinaryUdpProtocol.getCuConfigResult(protocol);
        UtilityData[] allDevices = EnergyDeviceTable.getAllWithValues(true);
        UtilityData[] utilityDatas = EnergyDeviceTable.getUsedDevicesWithValues(true);

        // The token is renewed when the last update is more than a minute old or there is no raw
        // state. With lastUpdate at 10:00:00 and now at 10:01:30, 10:00:00 plus 60 000 ms is
        // 10:01:00, which is earlier than now, so a token is requested.
        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {

            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }

        // refresh the stored token when it differs from the device's one
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState) && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }

        // A protocol error ends the run with no broadcasts at all. The flag is cleared so the next
        // run is not ended by it.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);

            return null;
        }

        // With no devices stored, nothing is requested and repeat_actual_download is not sent.
        if (allDevices != null) {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_actual_start"));

            ArrayList<ArrayList<UtilityData>> list2 = new ArrayList<>();
            ArrayList<UtilityData> list3 = new ArrayList<>();


            // Counted from 1, so it equals allDevices.length exactly at the last device, which
            // flushes the final batch in either branch.
            int position = 0;
            for (UtilityData device : allDevices) {

                position++;
                // Names with one of these fifteen suffixes are kept only if they contain a used
                // device's unitName or its non-empty periodLabel. When there are no used devices,
                // every such name is kept.
                if (device.unitName.contains("_LH") ||
                        device.unitName.contains("_BLH") ||
                        device.unitName.contains("_2LH") ||
                        device.unitName.contains("_LD") ||
                        device.unitName.contains("_BLD") ||
                        device.unitName.contains("_2LD") ||
                        device.unitName.contains("_LW") ||
                        device.unitName.contains("_BLW") ||
                        device.unitName.contains("_2LW") ||
                        device.unitName.contains("_LM") ||
                        device.unitName.contains("_BLM") ||
                        device.unitName.contains("_2LM") ||
                        device.unitName.contains("_LY") ||
                        device.unitName.contains("_BLY") ||
                        device.unitName.contains("_2LY")) {
                    if (utilityDatas != null) {
                        for (UtilityData d : utilityDatas) {
                            if (device.unitName.contains(d.unitName) || (device.unitName.contains(d.periodLabel) && !TextUtils.isEmpty(d.periodLabel))) {
                                list3.add(device);
                                break;
                            }


                        }
                    } else {
                        list3.add(device);
                    }

                    // A batch is closed once it holds more than 250 entries, so full batches carry
                    // 251 devices. If that happens on the last device, the final flush adds an
                    // empty list, which is skipped below.
                    if (list3.size() > 250) {
                        list2.add(list3);
                        list3 = new ArrayList<>();
                    }

                    if (position == allDevices.length) {
                        list2.add(list3);
                    }


                } else {
                    // Other names are added only when SELECTED_ELE_TYPE reads 0 and the name
                    // contains none of _L1, _L2, _L3, OFFSET, OST or REV_ACTIVE_ENERGY.
                    if (Preferences.INSTANCE.readInteger("SELECTED_ELE_TYPE") == 0 && !device.unitName.contains("_L1") && !device.unitName.contains("_L2") && !device.unitName.contains("_L3") && !device.unitName.contains("OFFSET") && !device.unitName.contains("OST") && !device.unitName.contains("REV_ACTIVE_ENERGY")) {
                        list3.add(device);


                    }

                    if (position == allDevices.length) {
                        list2.add(list3);
                    }

                }


            }

            // Each non-empty batch is sent as its own actual-values request, in the order the
            // batches were filled.
            for (ArrayList<UtilityData> list : list2) {
                UtilityData[] list_new = list.toArray(new UtilityData[list.size()]);
                if (list_new.length > 0) {
                    BinaryUdpProtocol.getActualValuesFor(protocol, list_new, false);
                }
            }


            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_actual_end"));


            if (downloadHistory) {
                // A stop left over from earlier is cleared, so only a stop requested during this
                // run ends the history loop.
                BinaryUdpProtocol.setStopRequested(protocol, false);


                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                UtilityData[] utilities = EnergyDeviceTable.getUsedDevices();

                Log.d("IMM check", "history lastTime " + Application.timestampMillis + " nowTime " + Calendar.getInstance().getTimeInMillis() + " downloadingNow " + Application.active);

                // History starts only when Application.active is false and the time stored in
                // Application.timestampMillis has passed.
                if (!Application.active) {
                    if (Application.timestampMillis < Calendar.getInstance().getTimeInMillis()) {

                        Log.d("IMM check", "history downloading now...");

                        if (utilities != null) {


                            // Starting a run marks it active and sets the next allowed start 240 s
                            // ahead. A run starting at 12:00:00 stores 12:04:00, so a call at
                            // 12:02:00 logs that history is already downloaded.
                            if (utilities.length > 0) {
                                Application.active = true;
                                Application.timestampMillis = Calendar.getInstance().getTimeInMillis()+(240 * 1000);
                            }
                            for (int i = (utilities.length - 1); i >= 0; i--) {

                                UtilityData utilityData = utilities[i];

                                // Entries whose names contain OST, OFFSET or REV_ACTIVE_ENERGY get
                                // no history.
                                if (!utilityData.unitName.contains("OST") && !utilityData.unitName.contains("OFFSET") && !utilityData.unitName.contains("REV_ACTIVE_ENERGY")) {
                                    // A stop mid-loop clears the active flag and zeroes the
                                    // timestamp, so the next run may start at once, and sends
                                    // update_end before returning.
                                    if (BinaryUdpProtocol.isStopRequested(protocol)) {
                                        Application.active = false;
                                        BinaryUdpProtocol.setNoData(protocol, false);

                                        Application.timestampMillis = 0;

                                        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));

                                        return null;
                                    }

                                    // A device whose authorization check fails is skipped without
                                    // any broadcast.
                                    if (BinaryUdpProtocol.checkAuthorization(protocol)) {
                                        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_start"));

                                        // Week days, the noData flag and hasData are reset so the
                                        // results below come only from this device's exports.
                                        BinaryUdpProtocol.getWeekDays(protocol).clear();
                                        BinaryUdpProtocol.setNoData(protocol, false);
                                        utilityData.hasData = false;
                                        // Months are passed as Calendar.MONTH + 1 because Calendar
                                        // counts January as 0. The first export uses day 5 of the
                                        // current month and the second uses today's date.
                                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, 5, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), true, 0, false);
                                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), false, 0, false);


                                        // A positive timeoutSeconds on the device adds an export
                                        // for yesterday, a negative one adds an export for
                                        // tomorrow, and zero adds neither.
                                        if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds > 0) {
                                            Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
                                            calendar2.add(Calendar.DATE, -1);
                                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.YEAR), false, 1, false);
                                        }

                                        if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds < 0) {
                                            Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
                                            calendar2.add(Calendar.DATE, 1);
                                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.YEAR), false, 2, false);
                                        }
                                        // When the exports leave noData set, hasData is set and
                                        // the record is saved, and a set error flag then shows a
                                        // message naming the utility type.
                                        if (BinaryUdpProtocol.isNoData(protocol)) {
                                            utilityData.hasData = true;

                                            EnergyDeviceTable.save(utilityData);
                                            if (BinaryUdpProtocol.isError(protocol)) {
                                                BinaryUdpProtocol.showMessageFor(protocol, protocol.getString(R.string.rfpmHistoryError, utilityData.type.getLocalizedName()));
                                            }
                                        }

                                        // Prices are recalculated for every device that passed
                                        // authorization, whether or not a record was saved.
                                        BinaryUdpProtocol.recalculateHistoryPricesFor(protocol, utilityData);

                                        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                                    }
                                }
                            }
                        }

                        // The active flag is cleared here even when there were no used devices,
                        // while the timestamp keeps its 240 s window.
                        Application.active = false;
                        Log.d("IMM check","history downloading now finished...");

                    } else {
                        Log.d("IMM check","history already downloaded...");
                    }
                    } else {
                        Log.d("IMM check","history downloading now, so not will be started again");
                    }


            }

            // Sent after every run that gets this far, with or without history, unless a stop
            // returned earlier.
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "repeat_actual_download"));
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs on the main thread once the background work is done. A pending stop is only
        // cleared; otherwise, in history mode, any devices marked for a repeat lead to
        // startSetDevicesFor with false.
        if (BinaryUdpProtocol.isStopRequested(protocol)) {
            BinaryUdpProtocol.setStopRequested(protocol, false);
        } else if (downloadHistory && EnergyDeviceTable.getRepeatHistoryDevices().length != 0) {
            BinaryUdpProtocol.startSetDevicesFor(protocol, false);
        }
    }
}
