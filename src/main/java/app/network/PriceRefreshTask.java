/*
 * Refreshes actual values for stored utilities through a BinaryUdpProtocol on a background thread
 * and sends no broadcasts. It calls getUnitInfoResult, loads the utilities from EnergyDeviceTable
 * and applies the same one-minute token request and token sync as the price download. A pending
 * error stops the run silently. Only utilities whose raw header is four non-zero bytes reach
 * getActualValuesFor.
 */
package app.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.database.EnergyDeviceTable;
import app.device.Device2;
import app.device.UtilityData;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PriceRefreshTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public PriceRefreshTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... voids) {

        BinaryUdpProtocol.getUnitInfoResult(protocol);

        // Loaded before the token steps; the array is narrowed to supported entries further down.
        UtilityData[] utilities = EnergyDeviceTable.getAllWithValues(false);

        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {
            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }

        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }

        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            // The error is cleared and nothing is reported, so the caller gets no failure signal
            // from this path.
            return null;
        }

        // A null result from getAllWithValues skips both the filtering and the value request.
        if (utilities != null) {
            List<UtilityData> supported = new ArrayList<>();
            // only entries with a complete four byte header
            for (UtilityData data : utilities) {
                // A header of {1,2,3,4} is kept; {1,0,3,4}, a three-byte header or a null header
                // is dropped.
                if (data.rawHeader != null
                        && data.rawHeader.length == 4
                        && data.rawHeader[0] != 0
                        && data.rawHeader[1] != 0
                        && data.rawHeader[2] != 0
                        && data.rawHeader[3] != 0)
                    supported.add(data);
            }

            utilities = supported.toArray(new UtilityData[supported.size()]);

            // When no utility passes the filter, no value request is made.
            if (utilities.length > 0) {
                BinaryUdpProtocol.getActualValuesFor(protocol, utilities, true);
            }
        }
        return null;
    }
}
