/*
 * On install success it logs, passes false to setReady and restores forceShow. It then shows the
 * success dialog and advances the guide to its next page.
 */
package app.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * A broadcast receiver for install success
 * @see android.content.BroadcastReceiver
 */
public class InstallSuccessReceiver extends BroadcastReceiver {

    public final ActivityApplicationGuide guide;

    public InstallSuccessReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallSuccessReceiver.class.toString(), "Installation Succesfull");
        // False here is the opposite of the error and unauthorized receivers, which both pass
        // true.
        ActivityApplicationGuide.setReady(this.guide,false);

        guide.forceShow = true;
        guide.showInstallDialog(guide.getString (R.string.downloadingNewDataSuccesfull));
        // Runs after the dialog call, so the next page opens with the success dialog already
        // requested.
        guide.showNextPage();
    }
}
