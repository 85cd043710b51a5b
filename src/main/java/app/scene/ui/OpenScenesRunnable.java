/*
 * Ends the current session and opens the scene list from the scene settings activity.
 */
package app.scene.ui;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;

public class OpenScenesRunnable implements Runnable {
    public final ActivitySceneSettings activity;

    public OpenScenesRunnable(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();

        // Coming from the guide, the list gets a fromGuide extra of true and no flags. Otherwise
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing scene list in the task and closes the
        // activities above it, instead of stacking a new one.
        if (activity.fromGuide) {
            activity.startActivity(new Intent(activity, ActivityScenes.class).putExtra("fromGuide", true));
        } else {
            Intent intent = new Intent(ActivitySceneSettings.getContext(activity), ActivityScenes.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
