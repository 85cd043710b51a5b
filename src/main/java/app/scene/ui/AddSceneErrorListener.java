/*
 * Handles a failed Volley request for adding a scene. It shows the cannotAddScene toast on the
 * settings activity and ends the current session. It does not set the activity's response flag or
 * call onAddSceneFailed.
 */
package app.scene.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

public class AddSceneErrorListener implements Response.ErrorListener {
    public final ActivitySceneSettings activity;

    public AddSceneErrorListener(ActivitySceneSettings settings) {
        this.activity = settings;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(activity, R.string.cannotAddScene, Toast.LENGTH_SHORT).show();
        SessionManager.INSTANCE.stopSession();
    }
}
