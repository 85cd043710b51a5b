/*
 * Downloads full-year history for every used energy device through BinaryUdpProtocol, after
 * refreshing state, the authorization token and current values. It reads and writes
 * Application.active and Application.timestampMillis like DownloadActualTask, and a history run is
 * skipped while those mark one active or too recent; here the next start is held back 60 s.
 * Progress goes out as broadcasts named with the package name plus a suffix, with
 * update_whole_history_start and update_whole_history_end around the run. onPostExecute then calls
 * startSetDevicesFor for devices marked for repeat, or asks for a new actual-values download.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.database.EnergyDeviceTable;
import app.device.Device2;
import app.device.UtilityData;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.Calendar;
import java.util.Locale;

public class WholeHistoryDownloadTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public WholeHistoryDownloadTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... params) {
        BinaryUdpProtocol.getStateResult(protocol);

        // The same one-minute rule as the actual-values task applies: a stale last update or
        // missing raw state triggers a token request.
        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {

            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }

        // refresh the stored token when it differs from the device's one
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState) && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }

        // On a protocol error the flag is cleared and the whole-history end broadcast still goes
        // out, so the run is reported as finished without ever being reported as started.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_whole_history_end"));

            return null;
        }


        UtilityData[] exportDevices = EnergyDeviceTable.getUsedDevices();

        if (exportDevices != null) {

            // All used devices go into a single actual-values request, with no batching.
            BinaryUdpProtocol.getActualValuesFor(protocol, exportDevices, false);
        }

        UtilityData[] utilities = EnergyDeviceTable.getUsedDevices();

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        Log.d("IMM check", "history lastTime " + Application.timestampMillis + " nowTime " + Calendar.getInstance().getTimeInMillis() + " downloadingNow " + Application.active);
        // Guarded like the actual-values history: the run is skipped while another is active or
        // before the stored time. A run starting at 12:00:00 blocks new starts until 12:01:00.
        if (!Application.active) {
            if (Application.timestampMillis < Calendar.getInstance().getTimeInMillis()) {
                Log.d("IMM check", "history downloading now...");

                if (utilities != null) {

                    if (utilities.length > 0) {
                        Application.active = true;
                        Application.timestampMillis = Calendar.getInstance().getTimeInMillis()+(60 * 1000);
                    }

                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_whole_history_start"));

                    for (int i = (utilities.length - 1); i >= 0; i--) {

                        UtilityData utilityData = utilities[i];

                        if (!utilityData.unitName.contains("OST") && !utilityData.unitName.contains("OFFSET") && !utilityData.unitName.contains("REV_ACTIVE_ENERGY")) {
                            UtilityData.UtilityType type = utilityData.type;
                            UtilityData.UtilityType electricity = UtilityData.UtilityType.electricity;

                            // A stop clears the active flag, noData and the timestamp, so a new
                            // run may begin at once. It returns without sending the whole-history
                            // end broadcast.
                            if (BinaryUdpProtocol.isStopRequested(protocol)) {
                                Application.active = false;
                                BinaryUdpProtocol.setNoData(protocol, false);

                                Application.timestampMillis = 0;

                                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));

                                return null;
                            }

                            if (BinaryUdpProtocol.checkAuthorization(protocol)) {
                                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_start"));

                                BinaryUdpProtocol.setNoData(protocol, false);
                                utilityData.hasData = false;

                                // The year before the current one is exported first, then the
                                // current year, with zeros in the other date fields.
                                BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, 0, 0, calendar.get(Calendar.YEAR) - 1, true, 0, true);

                                if (utilityData.unitName.equalsIgnoreCase("T2_TOTAL_FORW_ACTIVE_ENERGY")) {
                                    Log.d("STOP", "T2_TOTAL_FORW_ACTIVE_ENERGY");
                                }

                                // noData and the week days are reset between the two exports, so
                                // the check below reflects only the current-year export.
                                BinaryUdpProtocol.setNoData(protocol, false);

                                BinaryUdpProtocol.getWeekDays(protocol).clear();

                                BinaryUdpProtocol.getHistoryFileExportFor(protocol, utilityData, 0, 0, 0, 0, 0, calendar.get(Calendar.YEAR), true, 0, true);
                                if (BinaryUdpProtocol.isNoData(protocol)) {
                                    utilityData.hasData = true;

                                    EnergyDeviceTable.save(utilityData);
                                    if (BinaryUdpProtocol.isError(protocol)) {
                                        BinaryUdpProtocol.showMessageFor(protocol, protocol.getString(R.string.rfpmHistoryError, utilityData.type.getLocalizedName()));
                                    }
                                } else {
                                    Log.d("historyDataFailed", utilityData.startDate + " historyData success - " + utilityData.unitName);
                                }

                                // startDate is used as the lookup key. When a stored record
                                // exists, prices and actual values are prepared on that copy
                                // instead of the in-memory one.
                                if (EnergyDeviceTable.getByUniqueId(utilityData.startDate) != null) {
                                    utilityData = EnergyDeviceTable.getByUniqueId(utilityData.startDate);
                                }

                                BinaryUdpProtocol.recalculateHistoryPricesFor(protocol, utilityData);

                                BinaryUdpProtocol.prepareActualValuesFor(protocol, utilityData);

                                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                            }
                        }
                    }

                    // Both end broadcasts go out only when the used-device list was not null.
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_whole_history_end"));
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                }

                // Reached whenever the run was not stopped, including when there were no used
                // devices.
                Application.active = false;
                Log.d("IMM check", "history downloading now finished...");
            } else {
                Log.d("IMM check", "history already downloaded...");
            }
        } else {
            Log.d("IMM check", "history downloading now, so not will be started again");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // After the run, a pending stop is only cleared. Otherwise devices marked for repeat lead
        // to startSetDevicesFor with true, and with none a new actual-values download is requested
        // by broadcast.
        if (BinaryUdpProtocol.isStopRequested(protocol)) {
            BinaryUdpProtocol.setStopRequested(protocol, false);
        } else if (EnergyDeviceTable.getRepeatHistoryDevices().length != 0) {
            BinaryUdpProtocol.startSetDevicesFor(protocol, true);
        } else {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "repeat_actual_download"));
        }
    }
}
