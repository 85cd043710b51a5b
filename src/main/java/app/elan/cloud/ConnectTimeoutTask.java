/*
 * Runs 30 s after startConnectWait and acts only if the fragment's waiting flag is still false.
 * Then it stops WebSocketService, undoes visible=true for an ELAN that was not visible before,
 * ends the wait session and shows the not-reachable message with confirm false.
 */
package app.elan.cloud;

import android.content.Intent;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.database.ElanDao;
import app.util.SessionManager;

public class ConnectTimeoutTask implements Runnable
{
    public final AddElanFragment owner;

    public ConnectTimeoutTask(AddElanFragment owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        if (!AddElanFragment.isWaiting(owner))
        {
            owner.h().stopService(new Intent(owner.h(), WebSocketService.class));
            if (!AddElanFragment.isElanEnabled(owner))
            {
                AddElanFragment.getElan(owner).visible = false;
                ElanDao.updateSelected(AddElanFragment.getElan(owner));
            }
            SessionManager.INSTANCE.stopSession();
            owner.showConfigureDialog(owner.a(R.string.elan_not_reacheable), false);
        }
    }
}
