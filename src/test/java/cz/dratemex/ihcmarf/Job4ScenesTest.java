package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

import app.device.Device;
import app.device.Scene;
import app.scene.ui.SceneSettingsFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;
import elan.StandInElan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: scenes are run from the main screen, created with two actions, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class Job4ScenesTest {

    private StandInElan elan;
    private ElanApi api;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
        api = new ElanApi(elan);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void scenesAreRunCreatedRenamedAndDeleted() throws Exception {
        assertTrue(app.signIn(elan, 30000));

        // run the stand-in's scene "Evening" from the main screen's scenes page
        runSceneFromMainScreen("Evening");
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.state("10001").optBoolean("on")), 30000));
        assertEquals(60, api.state("10002").getInt("brightness"));

        // Settings > Scenes > add: an empty name is refused
        openSceneSettings();
        app.click(R.id.addRoom);
        assertTrue(app.runUntil(ActivitySceneSettings.class, 5000));
        app.click(R.id.add);
        assertEquals(app.current().getString(R.string.fillName), app.lastToast());

        // a scene of two actions: the ceiling light off, the blinds up
        ((EditText) app.current().findViewById(R.id.addSceneNameEdit)).setText("Morning");
        // its icon: a tap on the icon's place, the picker's row by the name it shows
        tapOnScreen(app.shown(R.id.sceneIcon));
        app.pickInDialog(app.current().getString(R.string.filmType));
        app.click(R.id.selectElan);
        app.pickInDialog("127.0.0.1:" + elan.getPort());
        SceneSettingsFragment settings = ((ActivitySceneSettings) app.current()).settingsFragment;
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> settings.devices.size() > 1), 30000));
        app.clickItem(settings.sceneList, 1);
        chooseDevice(settings, "Ceiling light");
        app.dialogView(R.id.off).performClick();
        app.dialogView(R.id.controlBoxLeft).performClick();
        app.run(300);
        chooseDevice(settings, "Blinds");
        app.dialogView(R.id.upSceneBtn).performClick();
        app.dialogView(R.id.controlBoxLeft).performClick();
        app.run(300);
        app.click(R.id.add);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> sceneId("Morning") != null), 30000));
        JSONObject morning = api.get("/api/scenes/" + sceneId("Morning"));
        assertEquals(2, morning.getJSONArray("actions").length());
        assertEquals(Scene.SceneIcon.film.ordinal(), morning.getInt("icon_type"));
        assertTrue(app.runUntil(ActivityScenes.class, 20000));

        // back on the main screen, the new scene runs
        app.click(R.id.controlBoxLeft);
        app.run(500);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        runSceneFromMainScreen("Morning");
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> !api.state("10001").optBoolean("on") && api.state("10004").optBoolean("roll up")), 30000));

        // renamed: a click on it in Settings > Scenes opens its settings
        openSceneSettings();
        app.clickItem(sceneList(), "Morning");
        assertTrue(app.runUntil(ActivitySceneSettings.class, 5000));
        ((EditText) app.current().findViewById(R.id.addSceneNameEdit)).setText("Sunrise");
        app.click(R.id.add);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> sceneId("Sunrise") != null), 30000));
        assertNull(sceneId("Morning"));
        // saved without reopening its devices' dialogs, its actions keep their values in their channels' types
        assertEquals(morning.getJSONArray("actions").toString(), api.get("/api/scenes/" + sceneId("Sunrise")).getJSONArray("actions").toString());
        assertTrue(app.runUntil(ActivityScenes.class, 20000));

        // deleted: a long press asks, yes deletes it on the stand-in
        ListView scenes = sceneList();
        int at = AppDriver.position(scenes, "Sunrise");
        View item = scenes.getAdapter().getView(at, null, scenes);
        ((AdapterView.OnItemLongClickListener) scenes.getOnItemLongClickListener()).onItemLongClick(scenes, item, at, at);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.allTexts(confirm.getWindow().getDecorView()).contains(
                app.current().getString(R.string.confirm_delete_scene, "Sunrise")));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> sceneId("Sunrise") == null), 30000));
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> AppDriver.position(sceneList(), "Sunrise") < 0), 30000));
    }

    /** Main screen: side menu > Settings > Scenes. */
    private void openSceneSettings() {
        app.openSettings();
        app.clickItem((ListView) app.current().findViewById(R.id.settingsList), 3);
        assertTrue(app.runUntil(ActivityScenes.class, 5000));
    }

    private void runSceneFromMainScreen(String label) throws Exception {
        app.click(R.id.nextRight);
        app.run(500);
        ListView scenes = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            scenes = shownSceneList(app.current().getWindow().getDecorView());
            if (scenes != null && AppDriver.position(scenes, label) >= 0) {
                break;
            }
            app.run(200);
        }
        app.clickItem(scenes, label);
        app.run(300);
        app.click(R.id.nextLeft);
    }

    /** A finger's tap on the screen at the middle of the view: it reaches the view only where the view has room. */
    private void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View screen = app.current().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.run(300);
    }

    private ListView sceneList() {
        return app.current().findViewById(R.id.fragScenes).findViewById(R.id.roomList);
    }

    private static ListView shownSceneList(View view) {
        return (ListView) AppDriver.find(view, v -> v instanceof ListView && v.getId() == R.id.roomList && v.isShown()
                && ((ListView) v).getOnItemLongClickListener() != null);
    }

    private void chooseDevice(SceneSettingsFragment settings, String label) {
        for (int i = 0; i < settings.devices.size(); i++) {
            Device device = settings.devices.get(i);
            if (device.label.equals(label)) {
                app.clickItem(settings.sceneList, 2 + i);
                return;
            }
        }
        throw new AssertionError("no device " + label);
    }

    private String sceneId(String label) throws Exception {
        JSONObject scenes = api.get("/api/scenes");
        for (Iterator<String> ids = scenes.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (api.get("/api/scenes/" + id).getString("label").equals(label)) {
                return id;
            }
        }
        return null;
    }
}
