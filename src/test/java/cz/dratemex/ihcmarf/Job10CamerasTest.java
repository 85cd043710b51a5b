package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import app.database.CameraTable;
import app.device.Camera;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job10CamerasTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void camerasAreAddedEditedAndDeleted() {
        assertTrue(app.signIn(elan, 10000));

        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.cameras));
        assertTrue(app.runUntil(ActivityCamerasSettings.class, 5000));

        // a camera without a name is refused
        app.click(R.id.addCamera);
        app.click(R.id.saveCamera);
        assertEquals(app.current().getString(R.string.pleaseAddName), app.lastToast());

        fillCamera("Garden", "127.0.0.1:8081", "viewer", "secret", R.string.camera_type_axis);
        app.click(R.id.saveCamera);
        app.click(R.id.addCamera);
        fillCamera("Garage", "http://127.0.0.1:8082/video.mjpg", "", "", R.string.camera_type_custom);
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Garage", "Garden"), shownCameras());

        // the garden camera renamed
        app.clickItem(R.id.cameraList, "Garden");
        assertEquals("127.0.0.1:8081", ((TextView) app.current().findViewById(R.id.cameraAddress)).getText().toString());
        app.type(R.id.cameraName, "Terrace");
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Garage", "Terrace"), shownCameras());

        // the garage camera deleted after the confirmation
        ListView list = app.current().findViewById(R.id.cameraList);
        int garage = AppDriver.shownPosition(list, "Garage");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(garage), garage, list.getItemIdAtPosition(garage));
        app.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        assertEquals(List.of("Terrace"), shownCameras());

        List<Camera> saved = CameraTable.findAll();
        assertEquals(1, saved.size());
        Camera terrace = saved.get(0);
        assertEquals("Terrace", terrace.label);
        assertEquals(Camera.CameraType.Axis, terrace.cameraType);
        assertEquals("viewer", terrace.snapshotUrl);
        assertEquals("secret", terrace.mjpegUrl);
        assertEquals("http://127.0.0.1:8081/mjpg/video.mjpg", terrace.macAddress);

        // a camera viewed and left with Back: add then starts a new camera, and both are kept
        app.clickItem(R.id.cameraList, "Terrace");
        app.current().onBackPressed();
        app.click(R.id.addCamera);
        fillCamera("Porch", "http://127.0.0.1:8083/video.mjpg", "", "", R.string.camera_type_custom);
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Porch", "Terrace"), shownCameras());
    }

    private void fillCamera(String name, String address, String user, String password, int type) {
        app.type(R.id.cameraName, name);
        app.type(R.id.cameraAddress, address);
        app.type(R.id.cameraUsername, user);
        app.type(R.id.cameraPassword, password);
        app.click(R.id.cameraType);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView items = AppDriver.findList(picker.getWindow().getDecorView());
        String label = app.current().getString(type);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        app.run(200);
        assertEquals(label, ((TextView) app.current().findViewById(R.id.cameraType)).getText().toString());
    }

    private List<String> shownCameras() {
        ListView list = app.current().findViewById(R.id.cameraList);
        AppDriver.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cameraItemText)).getText().toString());
        }
        return names;
    }
}
