/*
 * Reacts to an install-start broadcast by logging it and starting a SessionManager session with
 * the downloadingNewData message. It also clears the guide's forceShow flag, which the end, error
 * and success receivers set back to true.
 */
package app.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.util.SessionManager;

public class InstallBeginReceiver extends BroadcastReceiver {

    public final ActivityApplicationGuide guide;

    public InstallBeginReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallBeginReceiver.class.toString(), "Installation Begin");
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData,this.guide.d() , "wait" , true);
        guide.forceShow = false;
    }
}
