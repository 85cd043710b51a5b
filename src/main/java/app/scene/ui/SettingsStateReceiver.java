/*
 * On each broadcast it stops the session unless the activity is playing, and loads the scene
 * unless it is already loaded. The two checks are independent, so one broadcast can do both.
 */
package app.scene.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class SettingsStateReceiver extends BroadcastReceiver {
    public final ActivitySceneSettings activity;

    public SettingsStateReceiver(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ActivitySceneSettings.isPlaying(activity)) {
            SessionManager.INSTANCE.stopSession();
        }
        if (!ActivitySceneSettings.isLoaded(activity)) {
            activity.loadScene();
        }
    }
}
