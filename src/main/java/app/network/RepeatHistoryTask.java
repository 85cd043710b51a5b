/*
 * Re-downloads history for the devices on EnergyDeviceTable's repeat list after a 30-second wait,
 * without the active flag or three-minute hold that gate HistoryDownloadTask. With fullRefresh it
 * exports last year and this year for each device and then prepares actual values. Without it, it
 * fetches this month, today and, depending on the sign of the timeout, yesterday or tomorrow. A
 * stop request aborts the loop, and onPostExecute either consumes that request or broadcasts
 * repeat_actual_download.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;
import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.device.UtilityData;

import java.util.Calendar;
import java.util.Locale;

public class RepeatHistoryTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;
    /**
     * True exports whole years for each device and prepares actual values; false fetches only the
     * current month and days near today.
     */
    public final boolean fullRefresh;

    public RepeatHistoryTask(BinaryUdpProtocol protocol, boolean fullRefresh) {
        this.protocol = protocol;
        this.fullRefresh = fullRefresh;
    }

    @Override
    public Void doInBackground(Void... params) {
        Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - TIMER 15 sec--------------------------------------------");
        try {
            // Blocks this worker thread for 30000 ms before anything else; an interruption is only
            // printed and the task carries on at once.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - STARTED--------------------------------------------");
        // Taken after the wait, so the dates reflect when the download actually starts.
        Calendar today = Calendar.getInstance(Locale.getDefault());

        // The selected device from ElanDao replaces the protocol's device; if there is none the
        // task ends with no broadcasts.
        BinaryUdpProtocol.setDevice(protocol, ElanDao.getSelectedRfpm());

        if (BinaryUdpProtocol.getDevice(protocol) == null) {
            return null;
        }
        BinaryUdpProtocol.getUnitInfoResult(protocol);

        UtilityData[] selectedDevices = EnergyDeviceTable.getRepeatHistoryDevices();
        if (selectedDevices != null) {

            // Sent only for a non-null device list; the matching whole_history_end follows the
            // loop.
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_whole_history_start"));

            for (UtilityData selectedDevice : selectedDevices) {
                //jednotky OST, OFFSET a REV_ACTIVE_ENERGY sa nestahuju
                if (selectedDevice.unitName.contains("OST") || selectedDevice.unitName.contains("OFFSET") || selectedDevice.unitName.contains("REV_ACTIVE_ENERGY")) {
                    continue;
                }
                // Same stop handling as HistoryDownloadTask: flags reset, update_end broadcast,
                // early return, so no whole_history_end is sent.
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
                    selectedDevice.hasData = false;
                    if (fullRefresh) {
                        // Two year-wide exports, previous year then current; noData and the
                        // week-day list are reset between them so the second export starts from
                        // cleared state.
                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                0, 0, 0, 0, today.get(Calendar.YEAR) - 1,
                                true, 0, true);
                        BinaryUdpProtocol.setNoData(protocol, false);
                        BinaryUdpProtocol.getWeekDays(protocol).clear();

                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                0, 0, 0, 0, today.get(Calendar.YEAR),
                                true, 0, true);
                    } else {

                        // Same month-then-today sequence as HistoryDownloadTask; Calendar.MONTH is
                        // zero-based, hence the +1.
                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                0, 0, 5, today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR),
                                true, 0, false);

                        BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                0, 0, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR),
                                false, 0, false);
                        //stiahne sa aj predchadzajuci den
                        if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds > 0) {
                            // Positive timeoutSeconds adds yesterday, with add() rolling month and
                            // year back as needed.
                            Calendar prevDay = Calendar.getInstance(Locale.getDefault());
                            prevDay.add(Calendar.DAY_OF_MONTH, -1);
                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                    0, 0, prevDay.get(Calendar.DAY_OF_MONTH), prevDay.get(Calendar.MONTH) + 1, prevDay.get(Calendar.YEAR),
                                    false, 1, false);
                        }
                        //zapiseme aj dalsi den
                        if (BinaryUdpProtocol.getDevice(protocol).timeoutSeconds < 0) {
                            // Negative timeoutSeconds adds tomorrow, rolling into the next month
                            // or year as needed.
                            Calendar contDay = Calendar.getInstance(Locale.getDefault());
                            contDay.add(Calendar.DAY_OF_MONTH, 1);
                            BinaryUdpProtocol.getHistoryFileExportFor(protocol, selectedDevice, 0,
                                    0, 0, contDay.get(Calendar.DAY_OF_MONTH), contDay.get(Calendar.MONTH) + 1, contDay.get(Calendar.YEAR),
                                    false, 2, false);
                        }
                    }
                    // noData after the exports marks the device as having data and saves it;
                    // unlike HistoryDownloadTask, no error message is shown here.
                    if (BinaryUdpProtocol.isNoData(protocol)) {
                        selectedDevice.hasData = true;
                        EnergyDeviceTable.save(selectedDevice);
                    }

                    // When EnergyDeviceTable returns a record for startDate, that record replaces
                    // the loop object for the price and actual-value steps below; otherwise the
                    // current object is kept.
                    if (EnergyDeviceTable.getByUniqueId(selectedDevice.startDate) != null)
                        selectedDevice = EnergyDeviceTable.getByUniqueId(selectedDevice.startDate);


                    BinaryUdpProtocol.recalculateHistoryPricesFor(protocol, selectedDevice);
                    if (fullRefresh) {
                        // Only full refreshes prepare actual values.
                        BinaryUdpProtocol.prepareActualValuesFor(protocol, selectedDevice);
                    }
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
                }

            }
            // Both end broadcasts follow the loop, so update_end arrives once more after the last
            // device's own.
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_whole_history_end"));
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "update_end"));
        }
        Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - ENDED--------------------------------------------");
        return null;
    }


    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the UI thread: a stop request is consumed here; otherwise repeat_actual_download
        // is broadcast, even when the task returned early for lack of a selected device.
        if (BinaryUdpProtocol.isStopRequested(protocol))
            BinaryUdpProtocol.setStopRequested(protocol, false);
        else {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "repeat_actual_download"));
        }
    }

}
