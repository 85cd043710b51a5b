/*
 * Checks whether any reply to the add-scene request has arrived by the time it runs. If no
 * receiver has set the response flag, it shows the cannotAddScene toast, stops the session and
 * calls onAddSceneFailed.
 */
package app.scene.ui;

import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class SceneCheckRunnable implements Runnable {
    public final ActivitySceneSettings activity;

    public SceneCheckRunnable(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void run() {
        if (!ActivitySceneSettings.isResponseReceived(activity)) {
            Toast.makeText(activity, R.string.cannotAddScene, Toast.LENGTH_SHORT).show();
            SessionManager.INSTANCE.stopSession();
            activity.onAddSceneFailed();
        }
    }
}
