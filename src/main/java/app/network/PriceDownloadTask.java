/*
 * Downloads and applies a price file through a BinaryUdpProtocol on a background thread. Progress
 * is reported as broadcasts whose action is the protocol's package name followed by a suffix.
 * requestAuthorizationToken is called when the device state is a minute old or missing; the stored
 * token is then synced with the device's bytes, and a pending error stops the run. On success it
 * parses the price blocks, calls the unit info, state and config reads, and broadcasts
 * download_price_end. A failure broadcasts download_price_error or price_failed instead.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.device.Device2;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.Calendar;

public class PriceDownloadTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public PriceDownloadTask(BinaryUdpProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... voids) {

        // Sent before any work, so receivers see the start even when the run ends in an error.
        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_price_start"));

        // With lastUpdate 1,000,000 and a current time of 1,070,000, 1,060,000 < 1,070,000 and the
        // request runs. At 1,050,000 the request is skipped unless the device has no raw state.
        if (BinaryUdpProtocol.getDevice(protocol).lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis() || !BinaryUdpProtocol.getDevice(protocol).hasRawState()) {
            BinaryUdpProtocol.requestAuthorizationToken(protocol);
        }
        // The token is replaced only when rawState is non-empty and its byte form differs from the
        // stored token, so an empty state never overwrites it.
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(protocol).toBytes(), BinaryUdpProtocol.getAuthToken(protocol))) {
            BinaryUdpProtocol.setAuthToken(protocol, BinaryUdpProtocol.getDevice(protocol).toBytes());
        }
        // The flag is cleared before returning, so the next run does not start with a stale error.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_price_error"));
            return null;
        }

        boolean isOk = BinaryUdpProtocol.getFilePriceResult(protocol);

        if (isOk) {
            // The flag is checked again after getFilePriceResult. An error here is reported as
            // price_failed, not download_price_error.
            if (BinaryUdpProtocol.isError(protocol)) {
                BinaryUdpProtocol.setError(protocol, false);
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
                return null;
            }

            // parseDeviceType runs on the price blocks first, and its result is what
            // parsePriceFile receives.
            isOk = BinaryUdpProtocol.parsePriceFile(protocol, protocol.parseDeviceType(BinaryUdpProtocol.getPriceBlocks(protocol)));

            if (!isOk) {
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
                return null;
            }

            BinaryUdpProtocol.getUnitInfoResult(protocol);
            BinaryUdpProtocol.getStateResult(protocol);
            BinaryUdpProtocol.getCuConfigResult(protocol);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_price_end"));
        } else {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
        }
        return null;
    }
}
