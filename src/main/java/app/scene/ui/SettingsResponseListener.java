/*
 * Volley success callback for the scene request. The JSON body is ignored and onAddSceneSuccess is
 * called with the settings activity.
 */
package app.scene.ui;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import org.json.JSONObject;

public class SettingsResponseListener implements Response.Listener<JSONObject> {
    public final ActivitySceneSettings activity;

    public SettingsResponseListener(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void onResponse(JSONObject response) {
        ActivitySceneSettings.onAddSceneSuccess(activity);
    }
}
