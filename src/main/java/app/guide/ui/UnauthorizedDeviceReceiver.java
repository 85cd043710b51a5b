/*
 * Handles a rejected-device broadcast by logging it, passing true to the guide's setReady and
 * restoring forceShow. It then ends the SessionManager session and tells the user their cloud
 * credentials were refused.
 */
package app.guide.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.util.SessionManager;

/**
 * A broadcast receiver for unauthorized device detected
 * @see android.content.BroadcastReceiver
 */
public class UnauthorizedDeviceReceiver extends BroadcastReceiver {

    public final ActivityApplicationGuide guide;

    public UnauthorizedDeviceReceiver(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(UnauthorizedDeviceReceiver.class.toString(), "Unauthorized device");
        ActivityApplicationGuide.setReady(this.guide, true);
        guide.forceShow = true;
        SessionManager.INSTANCE.stopSession();
        // The toast uses the guide activity as its context; the Context argument of onReceive is
        // not used.
        Toast.makeText(guide, R.string.cloudLoginBadCredentials, Toast.LENGTH_SHORT).show();
    }
}
