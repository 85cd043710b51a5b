package cz.dratemex.ihcmarf.scenes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.device.Device;
import app.device.Scene;
import app.network.CloudRequestManager;
import app.network.CloudRpcClient;
import app.scene.ui.AddSceneErrorListener;
import app.scene.ui.AddSceneFailReceiver;
import app.scene.ui.OpenScenesRunnable;
import app.scene.ui.SceneAlterReceiver;
import app.scene.ui.SceneCheckRunnable;
import app.scene.ui.SceneSettingsFragment;
import app.scene.ui.SettingsResponseListener;
import app.scene.ui.SettingsStateReceiver;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Creates or edits a scene: the settings fragment picks the eLAN, name, icon and the devices'
// actions; saving sends the scene to the cloud or to the local eLAN and returns to the scene list.
public class ActivitySceneSettings extends ServiceAwareActivity {

    public boolean fromGuide = false;
    public Scene scene;
    public JSONObject sceneJson;
    public SceneSettingsFragment settingsFragment;
    public Handler handler = new Handler();
    public boolean responseReceived = false;
    public boolean playing = false;
    public boolean loaded = false;

    public BroadcastReceiver saveSuccessReceiver = new SceneAlterReceiver(this);
    public BroadcastReceiver saveFailedReceiver = new AddSceneFailReceiver(this);
    public BroadcastReceiver loadingFinishedReceiver = new SettingsStateReceiver(this);

    public static Scene getScene(ActivitySceneSettings settings) {
        return settings.scene;
    }

    public static JSONArray getActions(ActivitySceneSettings settings) throws JSONException {
        return settings.sceneJson.getJSONArray("actions");
    }

    public static Context getContext(ActivitySceneSettings settings) {
        return settings;
    }

    public static boolean isResponseReceived(ActivitySceneSettings settings) {
        return settings.responseReceived;
    }

    public static void setResponseReceived(ActivitySceneSettings settings, boolean responseReceived) {
        settings.responseReceived = responseReceived;
    }

    public static boolean isPlaying(ActivitySceneSettings settings) {
        return settings.playing;
    }

    public static boolean isLoaded(ActivitySceneSettings settings) {
        return settings.loaded;
    }

    // The scene was accepted: the cloud confirms it over the web socket (give up after 5 s),
    // a local eLAN's scenes are downloaded again
    public static void onAddSceneSuccess(ActivitySceneSettings settings) {
        if (settings.scene.enabled) {
            settings.responseReceived = false;
            settings.handler.postDelayed(new SceneCheckRunnable(settings), 5000);
        } else {
            settings.startService(new Intent(settings, RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.configuration)
                    .putExtra("url", "http://" + settings.scene.sceneName + "/api/scenes"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_scene_settings);
        } else {
            setContentView(R.layout.activity_scene_settings);
        }

        if (getIntent().hasExtra("fromGuide")) {
            fromGuide = getIntent().getBooleanExtra("fromGuide", false);
        }
        scene = (Scene) getIntent().getSerializableExtra("scene");

        setBackButton(R.string.back);

        settingsFragment = SceneSettingsFragment.newInstance(scene, null);
        d().a().b(R.id.content, settingsFragment).a();

        if (Application.isTablet()) {
            ViewGroup child = (ViewGroup) findViewById(android.R.id.content);
            Application.setChildWidth((ViewGroup) child.getChildAt(0), R.id.mainLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
        }
    }

    // A scene needs a name, an eLAN and at least one device
    public boolean validateScene() {
        scene = settingsFragment.getCurrentScene();
        if (TextUtils.isEmpty(scene.label)) {
            Toast.makeText(this, R.string.fillName, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (scene.enabled ? TextUtils.isEmpty(scene.sceneKey) : TextUtils.isEmpty(scene.sceneName)) {
            Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (settingsFragment.getSelectedNames().length == 0) {
            Toast.makeText(this, R.string.select_devices, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void saveCloudScene() {
        SessionManager.INSTANCE.startSession(R.string.savingDialog, d(), "waitDialog");
        registerReceiver(saveSuccessReceiver, new IntentFilter("INTENT_CLOUD_SCENE_SAVE_SUCCESS"));
        registerReceiver(saveFailedReceiver, new IntentFilter("INTENT_CLOUD_SCENE_SAVE_FAILED"));
        try {
            sceneJson = buildSceneJson();
            String url = Application.getStringResource(R.string.cloud_ip_port)
                    + "/v1/elanrf/scenes?jwt=" + Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            CloudRpcClient.INSTANCE.sendRequest(sceneJson.has("scene_id") ? 7 : 1, url, sceneJson,
                    new SettingsResponseListener(this), new AddSceneErrorListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveLocalScene() {
        SessionManager.INSTANCE.startSession(R.string.savingDialog, d(), "waitDialog");
        registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
        try {
            sceneJson = buildSceneJson();
            CloudRequestManager.INSTANCE.sendJsonRequest(1, sceneJson, "http://" + scene.sceneName + "/api/scenes",
                    new SettingsResponseListener(this), new AddSceneErrorListener(this), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The local eLAN's scenes are loaded again: show the finishing dialog and go back to the list
    public void loadScene() {
        if (!loaded) {
            loaded = true;
            playing = true;
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, d(), "finishDialog", false);
            handler.postDelayed(new OpenScenesRunnable(this), 3000);
        }
    }

    public void onAddSceneFailed() {
        unregisterReceivers();
    }

    public void unregisterReceivers() {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{saveSuccessReceiver, saveFailedReceiver, loadingFinishedReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
            }
        }
    }

    // The scene as the eLAN and the cloud take it: one action per selected device,
    // holding the values set in its dialog
    public final JSONObject buildSceneJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("label", scene.label);
        json.put("icon_type", (scene.icon = scene.icon != null ? scene.icon : Scene.SceneIcon.notDefined).ordinal());
        if (scene.enabled) {
            json.put("mac", scene.sceneKey);
            if (scene.id != null) json.put("scene_id", scene.sceneIdNumber);
        } else if (scene.id != null) {
            json.put("id", scene.id);
        }

        JSONArray actions = new JSONArray();
        for (Device device : settingsFragment.getSelectedDevices()) {
            if (device == null || device.groupList == null) continue;
            JSONObject cmd = new JSONObject();
            for (SceneSettingsFragment.ActionGroup group : device.groupList) {
                for (SceneSettingsFragment.ActionValue value : group.values) {
                    if (value.value == null) continue;
                    // shutter, gate and one-shot actions are sent only when chosen
                    if ((group.type == SceneSettingsFragment.ActionType.shutters
                            || group.type == SceneSettingsFragment.ActionType.gate
                            || group.type == SceneSettingsFragment.ActionType.noAction)
                            && !Boolean.parseBoolean(String.valueOf(value.value))) continue;
                    cmd.put(value.channel.name, typed(value));
                }
            }
            JSONObject action = new JSONObject();
            if (scene.enabled) {
                action.put("address", Long.parseLong(device.deviceNumber));
                action.put("cmd", cmd);
            } else {
                action.put(device.deviceNumber, cmd);
            }
            actions.put(action);
        }
        json.put("actions", actions);
        return json;
    }

    // A value loaded from the eLAN is text: it is sent in the type of its channel
    public static Object typed(SceneSettingsFragment.ActionValue value) {
        String text = String.valueOf(value.value);
        switch (value.channel.paramType) {
            case boolParam:
                return Boolean.parseBoolean(text);
            case intParam:
                return Integer.parseInt(text);
            case realParam:
                return Double.parseDouble(text);
            default:
                return value.value;
        }
    }
}
