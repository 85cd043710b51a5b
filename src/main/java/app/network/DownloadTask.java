/*
 * Runs a full download from the unit in the background and reports on it with broadcasts whose
 * action is the package name plus a suffix. It sends download_start first, then exactly one of
 * download_error, price_failed or download_end. The steps run in a fixed order: unit info and
 * protocol queries, a token request, state and configuration queries, the export file, then the
 * price file. Any failure sends its broadcast and stops the chain.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.device.Device2;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class DownloadTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public DownloadTask(BinaryUdpProtocol protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Receivers match the package-name prefix plus suffix, so the suffix alone identifies the
        // stage of the download.
        protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_start"));
        Log.d("IMM authorizationToken", TextUtils.isEmpty(BinaryUdpProtocol.getDevice(protocol).rawState) ? "missing" : "present");
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        BinaryUdpProtocol.getProtocolResult(protocol);
        // The error flag is reset before reporting, so a later task does not see this failure
        // again.
        if (BinaryUdpProtocol.isError(protocol)) {
            BinaryUdpProtocol.setError(protocol, false);
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_error"));
            return null;
        }
        // Unlike DataRefreshTask, this task always requests a token. The device bytes then replace
        // the stored token only when they are non-empty and different.
        BinaryUdpProtocol.requestAuthorizationToken(protocol);
        if (!TextUtils.isEmpty(BinaryUdpProtocol.getDevice(this.protocol).rawState)
                && Device2.bytesDiffer(BinaryUdpProtocol.getDevice(this.protocol).toBytes(), BinaryUdpProtocol.getAuthToken(this.protocol))) {
            BinaryUdpProtocol.setAuthToken(this.protocol, BinaryUdpProtocol.getDevice(this.protocol).toBytes());
        }
        BinaryUdpProtocol.getStateResult(protocol);
        BinaryUdpProtocol.getCuConfigResult(protocol);
        if (BinaryUdpProtocol.getFileExportResult(protocol)) {
            if (BinaryUdpProtocol.isError(protocol)) {
                BinaryUdpProtocol.setError(protocol, false);
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_error"));
                return null;
            } else if (!BinaryUdpProtocol.parseExportFile(this.protocol, this.protocol.parseDeviceType(BinaryUdpProtocol.getHistoryBlocks(this.protocol)))) {
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_error"));
                return null;
            } else if (BinaryUdpProtocol.getFilePriceResult(protocol)) {
                if (BinaryUdpProtocol.isError(protocol)) {
                    BinaryUdpProtocol.setError(protocol, false);
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
                    return null;
                } else if (!BinaryUdpProtocol.parsePriceFile(this.protocol, this.protocol.parseDeviceType(BinaryUdpProtocol.getPriceBlocks(this.protocol)))) {
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
                    return null;
                } else {
                    protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_end"));
                    return null;
                }
            } else {
                protocol.sendBroadcast(new Intent(protocol.getPackageName() + "price_failed"));
                return null;
            }
        } else {
            protocol.sendBroadcast(new Intent(protocol.getPackageName() + "download_error"));
            return null;
        }
    }
}
