/*
 * Uploads the stored energy prices to the device behind a BinaryUdpProtocol. It announces the
 * start, refreshes the authorization token the same way as PriceSaveTask, and builds the same
 * header, JSON and CRC32 frame. Any failure is reported as save_price_error. It sends no utility
 * values, and it asks for unit info, state and CU config only after the upload.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.database.EnergyPriceTable;
import app.device.Device2;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceUploadTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public PriceUploadTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... voids) {

        // The start broadcast goes out before any network work, so listeners see it even when the
        // task fails right after.
        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_start"));

        // The token is refreshed when the device data is more than 60000 ms (one minute) old or
        // has no raw state.
        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {
            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }
        // The flag is reset before returning, so it does not carry over to the next task.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_error"));
            return null;
        }

        // With no stored prices, the task reports save_price_end without uploading anything.
        if (EnergyPriceTable.getAllEnergyPrices().size() > 0) {

            List<Byte> bytes = new ArrayList<>();
            byte[] header = BinaryUdpProtocol.intToBytesFor(protocol, 3);

            for (byte e : header)
                bytes.add(e);

            byte[] bytesArray = new byte[bytes.size()];

            JSONObject tosend = new JSONObject();
            try {
                tosend = BinaryUdpProtocol.getSettingsJson(protocol);
            } catch (JSONException e) {
                e.printStackTrace();
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_error"));
                return null;
            }

            // A null settings object returns with no end or error broadcast and skips the refresh
            // calls at the bottom.
            if (tosend == null)
                return null;

            Log.d("JSON", "doInBackground: " + tosend.toString());

            byte[] ccsbytes = new byte[0];
            try {
                ccsbytes = tosend.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The frame body is the header bytes followed by the UTF-8 JSON bytes.
            byte[] sizedData = new byte[header.length + ccsbytes.length];

            for (int i = 0; i < sizedData.length; i++) {
                if (i < header.length) {
                    sizedData[i] = header[i];
                } else {
                    sizedData[i] = ccsbytes[i - header.length];
                }
            }
            // The CRC32 of header and JSON is appended as the last bytes of the frame.
            byte[] crc = BinaryUdpProtocol.crc32(sizedData);
            byte[] filtered = new byte[sizedData.length + crc.length];

            for (int i = 0; i < filtered.length; i++) {
                if (i < sizedData.length) {
                    filtered[i] = sizedData[i];
                } else {
                    filtered[i] = crc[i - sizedData.length];
                }
            }
            Log.d("IMM", "setRFPMPrices");
            Log.d("IMM", protocol.toHex(protocol.bytesToLatin1(filtered)));

            // true means the file "price.imm" was accepted for "idm", and each branch sends
            // exactly one result broadcast.
            if (BinaryUdpProtocol.setFileRequestFor(protocol, filtered, "price.imm", "idm")) {
                Log.d("IMM", "setRFPMPrices successful");
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_end"));
            } else {
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_error"));
            }
        } else {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "save_price_end"));
        }

        // The refresh calls run only when no earlier return was taken, after the result broadcast
        // has gone out.
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        BinaryUdpProtocol.getStateResult(protocol);
        BinaryUdpProtocol.getCuConfigResult(protocol);

        return null;
    }
}
