/*
 * Starts the BinaryUdpProtocol service through the application context, passing a getRfpmAll
 * command type as the IMM_COMM_TYPE extra, so it needs no dialog or fragment to still exist.
 */
package app.energy.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class RfpmRequestRunnable implements Runnable {

    public final DownloadConfirmListener listener;

    public RfpmRequestRunnable(DownloadConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Application.getInstance().startService(
                new Intent(Application.getInstance(), BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.getRfpmAll));
    }
}
