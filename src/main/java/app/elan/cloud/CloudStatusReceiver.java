/*
 * Receives broadcasts about the cloud connection attempt. When the intent carries
 * cloudConnectStatus, it stops WebSocketService, ends the session, sets waiting on the fragment,
 * hides the ELAN if not enabled, and shows a success or bad-credentials dialog; any other
 * broadcast clears waiting.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.database.ElanDao;
import app.util.SessionManager;

public class CloudStatusReceiver extends BroadcastReceiver {
    public final AddElanFragment owner;
    public CloudStatusReceiver(final AddElanFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("cloudConnectStatus")) {
            owner.h().stopService(new Intent(owner.h(), WebSocketService.class));
            SessionManager.INSTANCE.stopSession();
            AddElanFragment.setWaiting(owner, true);

                // A disabled ELAN is hidden and saved through ElanDao, so the hidden state
                // persists.
                if(!AddElanFragment.isElanEnabled(owner)) {
                    AddElanFragment.getElan(owner).visible = false;
                    ElanDao.updateSelected(AddElanFragment.getElan(owner));
                }

                // Compared ignoring case; other values show no dialog. Only success unregisters
                // the receiver, so after bad credentials it keeps listening for a later status.
                if(intent.getStringExtra("cloudConnectStatus").equalsIgnoreCase("cloud ok login")) {
                    owner.showConfigureDialog(owner.a(R.string.cloudLoginSuccess), true);
                    AddElanFragment.unregisterReceiverOf(owner);
                } else if(intent.getStringExtra("cloudConnectStatus").equalsIgnoreCase("cloud error login")) {
                    owner.showConfigureDialog(owner.a(R.string.cloudLoginBadCredentials), false);
                }

        } else {
            AddElanFragment.setWaiting(owner, false);
        }
    }
}
