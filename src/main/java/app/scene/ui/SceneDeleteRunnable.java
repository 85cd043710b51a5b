/*
 * Deletes one scene either through the cloud or directly at the scene's host, with scene.enabled
 * choosing the path. The cloud path registers three receivers on the fragment's host, for success,
 * failure and not-exists broadcasts. It then sends a type-3 request to the cloud scenes endpoint
 * with the stored auth token. The local path records the id being deleted on the fragment, then
 * sends a type-3 JSON request with the fragment as both response listeners.
 */
package app.scene.ui;

import android.content.IntentFilter;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.scenes.FragScenes;

import app.device.Scene;
import app.network.CloudRequestManager;
import app.network.CloudRpcClient;
import app.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SceneDeleteRunnable implements Runnable {

    public final FragScenes fragment;
    public final Scene scene;
    public final FragScenes listener;

    public SceneDeleteRunnable(FragScenes scenes, Scene device, FragScenes responselistener) {
        fragment = scenes;
        scene = device;
        listener = responselistener;
    }

    @Override
    public void run() {
        if (scene.enabled) {
            // Receivers are registered before the request goes out, so an early result broadcast
            // is not missed.
            fragment.h().registerReceiver(FragScenes.getDeleteSuccessReceiver(fragment),
                    new IntentFilter("SCENE_DELETE_SUCCESS"));
            fragment.h().registerReceiver(FragScenes.getDeleteFailReceiver(fragment),
                    new IntentFilter("SCENE_DELETE_FAIL"));
            fragment.h().registerReceiver(FragScenes.getDeleteNotExistsReceiver(fragment),
                    new IntentFilter("SCENE_DELETE_NOT_EXISTS"));
            try {
                String token = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                // Only the scene key is URL-encoded; the token is appended as read. The id is
                // parsed as a long, so a non-numeric id throws NumberFormatException out of run.
                String url = Application.getStringResource(R.string.cloud_ip_port)
                        + "/v1/elanrf/scenes" + "?jwt=" + token + "&mac=" + URLEncoder.encode(scene.sceneKey, "UTF-8")
                        + "&scene_id=" + Long.parseLong(scene.id);

                CloudRpcClient.INSTANCE.sendRequest(3, url, null, null, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // The id is stored before the request is sent, so it is already set when the response
            // arrives.
            FragScenes.setDeletingSceneId(fragment, scene.id);
            String url = "http://" + scene.sceneName + "/api/scenes/" + scene.id;
            CloudRequestManager.INSTANCE.sendJsonRequest(3, null, url,
                    listener, listener, null);
        }
    }
}
