/*
 * Background task whose only work is one getUnitInfoResult call on the given protocol; it returns
 * null.
 */
package app.network;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class ProtocolCleanupTask extends AsyncTask<Void, Void, Void> {

    public final BinaryUdpProtocol protocol;

    public ProtocolCleanupTask(BinaryUdpProtocol protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public Void doInBackground(Void... params) {
        BinaryUdpProtocol.getUnitInfoResult(protocol);
        return null;
    }
}
