/*
 * Restarts RequestService for an install request when the prompt from InstallDataTask is answered
 * yes. It stops any running instance, then starts it with requestType install and fromElanList
 * "0". It reaches the context through the task's owner fragment.
 */
package app.elan.cloud;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.network.RequestService;

public class RequestInstallClickListener implements DialogInterface.OnClickListener
{
    public final InstallDataTask owner;

    public RequestInstallClickListener(InstallDataTask owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.owner.h().stopService(new Intent(owner.owner.h(), RequestService.class));
        owner.owner.h().startService(new Intent(owner.owner.h(), RequestService.class)
                .putExtra("requestType", RequestService.RequestType.install)
                .putExtra("fromElanList", "0"));

    }
}
