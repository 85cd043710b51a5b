/*
 * Broadcast receiver that, for any intent it gets, shows a short toast with the
 * deleteSceneSuccessful string and reloads the scene list through the fragment.
 */
package app.scene.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.scenes.FragScenes;

public class SceneDeleteSuccessReceiver extends BroadcastReceiver {

    public final FragScenes fragment;

    public SceneDeleteSuccessReceiver(FragScenes scenes) {
        fragment = scenes;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Duration 0 equals Toast.LENGTH_SHORT; the toast uses the application instance, not the
        // broadcast's context.
        Toast.makeText(Application.getInstance(), R.string.deleteSceneSuccessful, 0).show();
        fragment.refreshScenes();
    }
}
