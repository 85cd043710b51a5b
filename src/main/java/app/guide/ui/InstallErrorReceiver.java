/*
 * On an install error it logs, passes true to the guide's setReady and restores forceShow. It then
 * shows the install dialog with the downloadingNewDataError text, leaving the guide on its current
 * page.
 */
package app.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * A broadcast receiver for install error
 * @see android.content.BroadcastReceiver
 */
public class InstallErrorReceiver extends BroadcastReceiver {

    public final ActivityApplicationGuide guide;

    public InstallErrorReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallErrorReceiver.class.toString(), "Installation Error");
        // Passes true here, the same value UnauthorizedDeviceReceiver uses, while the success
        // receiver passes false.
        ActivityApplicationGuide.setReady(this.guide, true);
        guide.forceShow = true;
        guide.showInstallDialog(guide.getString(R.string.downloadingNewDataError));
    }
}
