/*
 * Refreshes data from a BinaryUdpProtocol in the background. It queries unit info, state and
 * configuration, loads utility prices from EnergyDeviceTable, and requests an authorization token
 * when the device data is stale. It then fetches actual values for those prices unless an error
 * flag is set.
 */
package app.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.database.EnergyDeviceTable;
import app.device.Device2;
import app.device.UtilityData;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.Calendar;

public class DataRefreshTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public DataRefreshTask(BinaryUdpProtocol protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... params) {
        BinaryUdpProtocol.getUnitInfoResult(this.protocol);
        BinaryUdpProtocol.getStateResult(this.protocol);
        BinaryUdpProtocol.getCuConfigResult(this.protocol);
        UtilityData[] prices = EnergyDeviceTable.getAll();
        // A token is requested when lastUpdate is more than 60000 ms old or the device has no raw
        // state. For example, lastUpdate 10:00:00.000 and now 10:01:00.001 triggers it.
        if (BinaryUdpProtocol.getDevice(this.protocol).lastUpdate + 60000L < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(this.protocol).hasRawState()) {
            BinaryUdpProtocol.requestAuthorizationToken(this.protocol);
        }
        // The device bytes replace the stored auth token only when the raw state is non-empty and
        // the bytes differ, so an identical token is never rewritten.
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(this.protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(this.protocol).toBytes(), BinaryUdpProtocol.getAuthToken(this.protocol))) {
            BinaryUdpProtocol.setAuthToken(this.protocol, BinaryUdpProtocol.getDevice(this.protocol).toBytes());
        }
        // A pending error is cleared instead of fetching values, so the next run starts without
        // it; with null prices there is nothing to fetch.
        if (BinaryUdpProtocol.isError(this.protocol)) {
            BinaryUdpProtocol.setError(this.protocol, false);
        } else if (prices == null) {
            return null;
        } else {
            BinaryUdpProtocol.getActualValuesFor(this.protocol, prices, false);
        }
        return null;
    }
}
