/*
 * Reacts to a broadcast saying that adding a scene failed. It marks the response as received,
 * shows the cannotAddScene toast, stops the session and hands control to the activity's failure
 * handler.
 */
package app.scene.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class AddSceneFailReceiver extends BroadcastReceiver {
    public final ActivitySceneSettings activity;

    public AddSceneFailReceiver(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the flag first means a later SceneCheckRunnable sees a response and does not
        // report the same failure a second time.
        ActivitySceneSettings.setResponseReceived(activity, true);
        Toast.makeText(activity, R.string.cannotAddScene, Toast.LENGTH_SHORT).show();
        SessionManager.INSTANCE.stopSession();
        activity.onAddSceneFailed();
    }
}
