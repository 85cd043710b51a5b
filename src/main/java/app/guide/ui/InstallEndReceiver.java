/*
 * Reacts to an install-end broadcast by logging it and stopping the current SessionManager
 * session. It then sets the guide's forceShow flag back to true, undoing the false set by
 * InstallBeginReceiver.
 */
package app.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.util.SessionManager;

public class InstallEndReceiver extends BroadcastReceiver {

    public final ActivityApplicationGuide guide;

    public InstallEndReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallEndReceiver.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();
        guide.forceShow = true;
    }
}
