/*
 * Finishes a scene save after a broadcast: it marks the response received and stops the session.
 * When the broadcast carries a scene id, it copies that id into the scene's number, string id and
 * address, rebuilds its commands from the activity's actions and saves it through SceneTable. It
 * then returns to the scene list with FLAG_ACTIVITY_CLEAR_TOP.
 */
package app.scene.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.database.SceneTable;
import app.util.SessionManager;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;

import org.json.JSONException;

public class SceneAlterReceiver extends BroadcastReceiver {
    public final ActivitySceneSettings activity;

    public SceneAlterReceiver(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the flag keeps SceneCheckRunnable from treating the save as failed.
        ActivitySceneSettings.setResponseReceived(activity, true);
        SessionManager.INSTANCE.stopSession();

        // Without the extra nothing is stored, but the navigation below still happens.
        if (intent.hasExtra("SCENE_ALTER_SCENE_ID")) {
            ActivitySceneSettings.getScene(activity).sceneIdNumber = intent.getIntExtra("SCENE_ALTER_SCENE_ID", 0);
            ActivitySceneSettings.getScene(activity).id = String.valueOf(ActivitySceneSettings.getScene(activity).sceneIdNumber);
            ActivitySceneSettings.getScene(activity).address = ActivitySceneSettings.getScene(activity).sceneIdNumber;

            try {
                ActivitySceneSettings.getScene(activity).commands =
                        ActivitySceneSettings.getScene(activity).parseActions(ActivitySceneSettings.getActions(activity));
            } catch (JSONException e) {
                // A JSON failure only prints the trace; the scene is still saved with the commands
                // it had before.
                e.printStackTrace();
            }
            SceneTable.save(ActivitySceneSettings.getScene(activity));
        }

        Intent mainIntent = new Intent(ActivitySceneSettings.getContext(activity), ActivityScenes.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mainIntent);
    }
}
