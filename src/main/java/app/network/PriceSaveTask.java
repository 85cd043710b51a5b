/*
 * Runs in the background to save utility values and then the energy price file to the device
 * behind a BinaryUdpProtocol. It first asks the protocol for unit info, state and CU config. It
 * requests a new authorization token when the device data is over a minute old or lacks raw state.
 * Next it pushes filtered utility values, and if any prices are stored it uploads a frame of
 * header bytes, UTF-8 settings JSON and a CRC32. Progress goes out as broadcasts whose action is
 * the package name plus a suffix.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.Device2;
import app.device.UtilityData;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceSaveTask extends AsyncTask<Void, Void, Void> {
    public final BinaryUdpProtocol protocol;

    public PriceSaveTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... voids) {

        // These three calls run before anything else, and their results are not kept in this
        // method.
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        BinaryUdpProtocol.getStateResult(protocol);
        BinaryUdpProtocol.getCuConfigResult(protocol);

        // Utility rows are read before the token refresh, and the read uses the false flag.
        UtilityData[] utilities = EnergyDeviceTable.getAllWithValues(false);

        // 60000 ms is one minute: with lastUpdate at 1,000,000 and the clock at 1,060,001 a new
        // token is requested. A device without raw state requests one at any age.
        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {
            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }

        // When the device's bytes differ from the stored token they replace it, so later calls in
        // this task use the device's current state.
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }

        // The error flag is cleared before the broadcast, so the next task starts without it, and
        // no values or prices are sent.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_offset_error"));
            return null;
        }

        if (utilities != null) {
            List<UtilityData> supported = new ArrayList<>();
            for (UtilityData data : utilities) {
                // A row is dropped when its unitName ends with any listed suffix or contains
                // "_L1", "_L2", "_L3", "OFFSET" or "OST" anywhere. For example "METER_BLD" is
                // dropped and "METER_A" is kept.
                if (!(data.unitName.endsWith("_LH")
                        || data.unitName.endsWith("_BLH")
                        || data.unitName.endsWith("_2LH")
                        || data.unitName.endsWith("_LD")
                        || data.unitName.endsWith("_BLD")
                        || data.unitName.endsWith("_2LD")
                        || data.unitName.endsWith("_LW")
                        || data.unitName.endsWith("_BLW")
                        || data.unitName.endsWith("_2LW")
                        || data.unitName.endsWith("_LM")
                        || data.unitName.endsWith("_BLM")
                        || data.unitName.endsWith("_2LM")
                        || data.unitName.endsWith("_LY")
                        || data.unitName.endsWith("_BLY")
                        || data.unitName.endsWith("_2LY")
                        || data.unitName.contains("_L1")
                        || data.unitName.contains("_L2")
                        || data.unitName.contains("_L3")
                        || data.unitName.contains("OFFSET")
                        || data.unitName.contains("OST")))
                    supported.add(data);
            }

            // The filtered array replaces the original, so only kept rows are sent.
            utilities = supported.toArray(new UtilityData[supported.size()]);

            // If every row was filtered out, no values are sent and the task goes straight to the
            // price step.
            if (utilities.length > 0) {
                // After the values are sent with the true flag, the error flag is checked again,
                // with the same cleanup as before.
                BinaryUdpProtocol.setActualValuesFor(protocol, utilities, true);
                if (BinaryUdpProtocol.isError(protocol)) {
                    BinaryUdpProtocol.setError(protocol, false);
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_offset_error"));
                    return null;
                }
            }
        }

        // With an empty price table nothing is uploaded, but save_offset_end is still broadcast at
        // the end.
        if (EnergyPriceTable.getAllEnergyPrices().size() > 0) {

            List<Byte> bytes = new ArrayList<>();

            // The frame starts with the bytes intToBytesFor returns for 3, and the header length
            // is whatever that method gives.
            byte[] header = BinaryUdpProtocol.intToBytesFor(protocol, 3);

            for (byte e : header)
                bytes.add(e);

            byte[] bytesArray = new byte[bytes.size()];

            JSONObject tosend = null;
            try {
                tosend = BinaryUdpProtocol.getSettingsJson(protocol);
            } catch (JSONException e) {
                e.printStackTrace();
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_offset_error"));
                return null;
            }

            // A null settings object ends the task with no broadcast at all.
            if (tosend == null)
                return null;

            Log.d("JSON", "doInBackground: " + tosend.toString());

            // It starts empty, so if encoding failed the frame would be the header alone. UTF-8 is
            // a charset every Java platform must support.
            byte[] ccsbytes = new byte[0];
            try {
                ccsbytes = tosend.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The header is followed by the JSON bytes: for example, a 4-byte header and 100 JSON
            // bytes give 104 bytes.
            byte[] sizedData = new byte[header.length + ccsbytes.length];

            for (int i = 0; i < sizedData.length; i++) {
                if (i < header.length)
                    sizedData[i] = header[i];
                else
                    sizedData[i] = ccsbytes[i - header.length];
            }

            // The checksum covers the header and JSON and is appended after them; continuing the
            // example, 104 bytes plus a 4-byte CRC give a 108-byte frame.
            byte[] crc = BinaryUdpProtocol.crc32(sizedData);
            byte[] filtered = new byte[sizedData.length + crc.length];

            for (int i = 0; i < filtered.length; i++) {
                if (i < sizedData.length)
                    filtered[i] = sizedData[i];
                else
                    filtered[i] = crc[i - sizedData.length];
            }

            Log.d("IMM", "setRFPMPrices");
            // The whole frame is logged as hex at debug level.
            Log.d("IMM", protocol.toHex(protocol.bytesToLatin1(filtered)));

            // The frame is sent as file "price.imm" with "idm". A true result broadcasts
            // save_price_end, and false broadcasts save_price_error.
            if (BinaryUdpProtocol.setFileRequestFor(protocol, filtered, "price.imm", "idm")) {
                Log.d("IMM", "setRFPMPrices successful");
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_end"));
            } else {
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_error"));
            }
        }
        // This is reached after the price step whatever its outcome, so listeners can get
        // save_price_error followed by save_offset_end.
        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_offset_end"));
        return null;
    }
}
