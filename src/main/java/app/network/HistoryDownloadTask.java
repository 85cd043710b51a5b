/*
 * Runs one history download pass off the UI thread. It refreshes unit info, state and
 * configuration, then for each used energy device it exports history for this month and today,
 * plus yesterday or tomorrow depending on the sign of the device timeout, and recalculates prices.
 * Two static fields on Application coordinate passes: active blocks overlapping runs, and
 * timestampMillis holds back a new pass for three minutes after one starts. A stop request aborts
 * the loop and clears both fields. Progress goes out as broadcasts whose action is the package
 * name directly followed by a suffix, and onPostExecute may chain further work.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;
import app.database.EnergyDeviceTable;
import app.device.UtilityData;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asynchronní úloha pro stažení historických dat instalace.
 * <p>
 * Tato třída zajišťuje načtení historických dat pro jednotlivé měřicí jednotky
 * na pozadí, bez blokování uživatelského rozhraní. Komunikace probíhá prostřednictvím
 * {@link BinaryUdpProtocol}.
 */
public class HistoryDownloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used both as the target of the static protocol calls and as the object that sends broadcasts
     * and resolves strings.
     */
    public final BinaryUdpProtocol protocol;

    public HistoryDownloadTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... params) {
        // These three queries run on every call, before the throttling checks, so they happen even
        // when the download itself is skipped.
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        BinaryUdpProtocol.getStateResult(protocol);
        BinaryUdpProtocol.getCuConfigResult(protocol);

        // Captured once, so every device in this pass uses the same date for its month and today
        // exports.
        Calendar today = Calendar.getInstance(Locale.getDefault());


        UtilityData[] selectedDevices = EnergyDeviceTable.getUsedDevices();
        if (selectedDevices != null) {
            Log.d("IMM check", "history lastTime " + Application.timestampMillis + " nowTime " + Calendar.getInstance().getTimeInMillis() + " downloadingNow " + Application.active);
            if (!Application.active) {
                // Example: a pass starting at 10:00:00 sets the limit to 10:03:00 (now plus 180000
                // ms), so a call at 10:02 only logs "already downloaded" and one after 10:03
                // downloads again.
                if (Application.timestampMillis < Calendar.getInstance().getTimeInMillis()) {
                    Log.d("IMM check", "history downloading now...");
                    // With an empty device list the flags stay untouched, so no three-minute hold
                    // starts.
                    if (selectedDevices.length > 0) {
                        Application.active = true;
                        Application.timestampMillis = Calendar.getInstance().getTimeInMillis() + 180000;
                    }
                    for (UtilityData selectedDevice : selectedDevices) {
                        //jednotky OST, OFFSET a REV_ACTIVE_ENERGY sa nestahuju
                        if (selectedDevice.unitName.contains("OST") || selectedDevice.unitName.contains("OFFSET") || selectedDevice.unitName.contains("REV_ACTIVE_ENERGY")) {
                            continue;
                        }
                        // Checked before each device; on stop the flags are reset (timestamp 0
                        // lets the next call download at once), update_end is broadcast and the
                        // method returns without reaching the active=false after the loop.
                        if (BinaryUdpProtocol.isStopRequested(protocol)) {
                            Application.active = false;
                            BinaryUdpProtocol.setNoData(protocol, false);
                            Application.timestampMillis = 0;
                            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                            return null;
                        }

                        // A device that fails authorization is skipped with no start or end
                        // broadcast.
                        if (BinaryUdpProtocol.checkAuthorization(protocol)) {

                            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_start"));

                            // Per-device state held by the protocol is reset before the exports so
                            // results of the previous device do not carry over.
                            BinaryUdpProtocol.getWeekDays(protocol).clear();
                            BinaryUdpProtocol.setNoData(protocol, false);
                            selectedDevice.hasData = false;
                            // Calendar.MONTH is zero-based, hence the +1; this call differs from
                            // the next one in its boolean flag and day argument.
                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                    0, 0, 5, today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR),
                                    true, 0,false);

                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                    0, 0, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR),
                                    false, 0,false);
                            //stiahne sa aj predchadzajuci den
                            if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds > 0) {
                                // Positive timeoutSeconds also exports yesterday; add() rolls
                                // month and year, so on 1 March it yields the last day of February
                                // with February's month and year.
                                Calendar prevDay = Calendar.getInstance(Locale.getDefault());
                                prevDay.add(Calendar.DAY_OF_MONTH, -1);
                                BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                        0, 0, prevDay.get(Calendar.DAY_OF_MONTH), prevDay.get(Calendar.MONTH) + 1, prevDay.get(Calendar.YEAR),
                                        false, 1,false);
                            }
                            //zapiseme aj dalsi den
                            if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds < 0) {
                                // Negative timeoutSeconds also exports tomorrow; on 31 December
                                // the rollover gives 1 January of the next year. Zero fetches
                                // neither day.
                                Calendar contDay = Calendar.getInstance(Locale.getDefault());
                                contDay.add(Calendar.DAY_OF_MONTH, 1);
                                BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                        0, 0, contDay.get(Calendar.DAY_OF_MONTH), contDay.get(Calendar.MONTH) + 1, contDay.get(Calendar.YEAR),
                                        false, 2,false);
                            }
                            // When the protocol reports noData after the exports, the device is
                            // flagged hasData and saved, and a message naming the device type is
                            // shown if an error was also flagged.
                            if (BinaryUdpProtocol.isNoData(protocol)) {
                                selectedDevice.hasData = true;
                                EnergyDeviceTable.save(selectedDevice);
                                if (BinaryUdpProtocol.isError(protocol))
                                    BinaryUdpProtocol.showMessageFor(protocol, protocol.getString(R.string.rfpmHistoryError, selectedDevice.type.getDisplayName()));
                            }

                            // Runs for every authorized device, whatever the noData outcome.
                            BinaryUdpProtocol.recalculateHistoryPricesFor(protocol, selectedDevice);

                            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                        }
                    }
                    // Reached only when the loop completes; timestampMillis keeps its value so the
                    // three-minute hold stays in force.
                    Application.active = false;
                    Log.d("IMM check", "history downloading now finished...");
                } else {
                    Log.d("IMM check", "history already downloaded...");

                }
            } else {
                Log.d("IMM check", "history downloading now, so not will be started again");
            }
        }
        return null;
    }


    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread: a pending stop request is consumed here; otherwise
        // startSetDevicesFor is called when EnergyDeviceTable has any repeat-history devices.
        if (BinaryUdpProtocol.isStopRequested(protocol))
            BinaryUdpProtocol.setStopRequested(protocol, false);
        else if (EnergyDeviceTable.getRepeatHistoryDevices().length != 0)
            BinaryUdpProtocol.startSetDevicesFor(protocol, false);

    }
}
