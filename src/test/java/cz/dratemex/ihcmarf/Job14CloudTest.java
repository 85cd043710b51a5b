package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.database.ElanDao;
import app.device.Device;
import app.device.Device2;
import app.device.DeviceParameter;
import app.device.Scene;
import app.elan.cloud.AddElanFragment;
import app.util.Preferences;
import cloud.StandInCloud;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;
import cz.dratemex.ihcmarf.cloud.ActivityCloudSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;
import elan.StandInElan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job14CloudTest {

    private StandInElan elan;
    private StandInCloud cloud;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startStandIns() throws Exception {
        elan = StandInElan.start(0);
        // the port of the app's cloud_ip_port resource
        cloud = StandInCloud.start(8443, "user@example.com", "Cloud-pass1");
    }

    @After
    public void stopStandIns() {
        cloud.stop();
        elan.stop();
    }

    @Test
    public void signsInToTheCloudDownloadsItsDevicesAndAddsASubuser() throws Exception {
        app.openElanForm();
        app.fillElanForm("Home", "127.0.0.1", String.valueOf(elan.getPort()), "admin", "elkoep");
        assertTrue(app.until(() -> ElanDao.getAll().size() == 1, 20000));
        app.run(500);
        app.finishGuide();
        assertTrue(app.runUntil(ActivityMain.class, 10000));

        // the side menu's sign-in leads to the cloud sign-in screen, which first asks whether to use the cloud
        app.click(R.id.sideMenuBtn);
        app.click(R.id.signInOutBtn);
        assertTrue(app.runUntil(ActivityAppLoginForm.class, 5000));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(200);

        // a wrong password is refused
        app.type(R.id.username, "user@example.com");
        app.type(R.id.password, "wrong");
        app.click(R.id.signIn);
        String badCredentials = app.current().getString(R.string.cloudLoginBadCredentials);
        assertTrue(app.until(() -> badCredentials.equals(app.lastToast()), 20000));
        assertEquals("", Preferences.INSTANCE.readString("CLOUD_AUTHKEY"));

        // the right one signs in and the account's eLAN, rooms and devices are downloaded
        app.type(R.id.password, "Cloud-pass1");
        app.click(R.id.signIn);
        assertTrue(app.runUntil(ActivityMain.class, 20000));
        assertTrue(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"));
        List<String> elans = new ArrayList<>();
        for (Device2 device : ElanDao.getCloudSelected()) {
            elans.add(device.label);
        }
        assertEquals(List.of("Cottage"), elans);
        List<String> devices = new ArrayList<>();
        for (Device device : DeviceTable.getAll(app.current().getContentResolver())) {
            if (device.cloud) {
                devices.add(device.label);
            }
        }
        assertTrue(devices.toString(), devices.containsAll(List.of("Kitchen light", "Kitchen blinds", "Garage light")));

        // a touch on the cloud room opens it; a tap on its light switches it through the cloud, and the cloud's websocket reports it on
        app.openRoom("Kitchen");
        app.run(1000);
        View light = shownText(app.current().getWindow().getDecorView(), "Kitchen light");
        while (light.getId() != R.id.relativeLayout) {
            light = (View) light.getParent();
        }
        app.click(light);
        assertTrue(app.until(() -> cloud.getCommands().size() == 1, 20000));
        JSONObject command = cloud.getCommands().get(0);
        assertEquals("on", command.optString("fce"));
        assertTrue(command.optBoolean("value"));
        assertTrue(app.until(() -> DeviceTable.getByServerId(String.valueOf(0x2C01)).findStateByKey(DeviceParameter.ParamType.on).flag, 20000));
        app.current().onBackPressed();
        app.run(500);

        // the cloud's sub-users, in the cloud accounts of Advanced settings: a new one is added and listed
        app.advancedSetting(R.string.cloud_accounts, ActivityCloudAccountsSettings.class);
        app.run(500);
        app.click(R.id.add);
        app.type(R.id.username, "guest@example.com");
        app.type(R.id.password, "Guest-pass1");
        app.click(R.id.save);
        assertTrue(app.until(() -> cloud.getSubusers().containsKey("guest@example.com"), 20000));
        assertTrue(app.until(() -> {
            ListView list = app.current().findViewById(android.R.id.list);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return shownText(list, "guest@example.com") != null;
        }, 20000));

        // disabled from its dialog: a long press on it, Disable; the cloud has it disabled and its row says so
        longPress(app.current().findViewById(android.R.id.list), "guest@example.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(app.until(() -> cloud.getSubusers().get("guest@example.com").getBoolean("disabled"), 20000));
        String disabled = "guest@example.com\n" + app.current().getString(R.string.disabled).toLowerCase();
        assertTrue(app.until(() -> AppDriver.position(app.current().findViewById(android.R.id.list), disabled) >= 0, 20000));

        // deleted again: a long press on it, Delete; the cloud no longer has it
        longPress(app.current().findViewById(android.R.id.list), "guest@example.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> !cloud.getSubusers().containsKey("guest@example.com"), 20000));

        // a cloud scene deleted, in the settings' scenes: a long press on it, yes; the cloud and the list no longer have it
        for (int i = 0; i < 3 && !(app.current() instanceof ActivitySettings); i++) {
            app.current().onBackPressed();
            app.run(300);
        }
        app.clickItem(R.id.settingsList, 4);
        assertTrue(app.runUntil(ActivityScenes.class, 5000));
        ListView scenes = app.current().findViewById(R.id.fragScenes).findViewById(R.id.roomList);
        assertTrue(app.until(() -> AppDriver.position(scenes, "Evening") >= 0, 20000));
        int at = AppDriver.position(scenes, "Evening");
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getAdapter().getView(at, null, scenes), at, at);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sceneDeleted = app.current().getString(R.string.deleteSceneSuccessful);
        assertTrue(app.until(() -> sceneDeleted.equals(app.lastToast()), 20000));
        assertTrue(cloud.getScenes().isEmpty());
        assertTrue(app.until(() -> AppDriver.position(scenes, "Evening") < 0, 5000));

        // a new one with no icon: a name, the cloud eLAN, the kitchen light on; listed with the cloud's id
        app.click(R.id.addRoom);
        assertTrue(app.runUntil(ActivitySceneSettings.class, 5000));
        app.type(R.id.addSceneNameEdit, "Night walk");
        app.click(R.id.selectElan);
        app.pickInDialog("Cottage - 02:00:00:00:0C:1A");
        ExpandableListView sceneDevices = ((ActivitySceneSettings) app.current()).settingsFragment.sceneList;
        app.expand(sceneDevices, 0);
        assertTrue(app.until(() -> AppDriver.position(sceneDevices, "Kitchen light") >= 0, 20000));
        app.clickItem(sceneDevices, "Kitchen light");
        app.dialogView(R.id.on).performClick();
        app.dialogView(R.id.controlBoxLeft).performClick();
        app.run(300);
        app.clickItem(sceneDevices, "Kitchen blinds");
        app.dialogView(R.id.downSceneBtn).performClick();
        app.dialogView(R.id.controlBoxLeft).performClick();
        app.click(R.id.add);
        assertTrue(app.until(() -> cloud.getScenes().size() == 1, 20000));
        JSONArray actions = cloud.getScenes().values().iterator().next().getJSONArray("actions");
        JSONObject blinds = actions.getJSONObject(actions.getJSONObject(0).getInt("address") == 0x2C02 ? 0 : 1);
        assertTrue(blinds.getJSONObject("cmd").getBoolean("roll down"));
        assertTrue(app.runUntil(ActivityScenes.class, 20000));
        ListView added = app.current().findViewById(R.id.fragScenes).findViewById(R.id.roomList);
        assertTrue(app.until(() -> AppDriver.position(added, "Night walk") >= 0, 5000));
        Scene walk = (Scene) added.getAdapter().getView(AppDriver.position(added, "Night walk"), null, added).getTag();
        assertEquals(cloud.getScenes().keySet().iterator().next(), walk.id);
        app.current().onBackPressed();
        app.run(300);

        // and a schedule, in the settings' devices and schedules
        app.clickItem(R.id.settingsList, 2);
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 5000));
        ExpandableListView groups = ((ActivityDeviceSettings) app.current()).expandableList;
        app.expand(groups, 1);
        assertTrue(app.until(() -> scheduleText(groups, "Kitchen evening") != null, 20000));
        scheduleText(groups, "Kitchen evening").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String scheduleDeleted = app.current().getString(R.string.deleteScheduleSuccessful);
        assertTrue(app.until(() -> scheduleDeleted.equals(app.lastToast()), 20000));
        assertTrue(cloud.getSchedules().isEmpty());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 5000));
        ExpandableListView reloaded = ((ActivityDeviceSettings) app.current()).expandableList;
        app.expand(reloaded, 1);
        assertTrue(app.until(() -> scheduleText(reloaded, "Kitchen evening") == null, 5000));

        // a new one: a name, the cloud eLAN, the kitchen blinds, Monday 19-23 on; the cloud and the list have it
        app.click(R.id.add);
        app.type(R.id.device_schedule_name, "Garden lamp");
        app.click(R.id.elan);
        app.pickInDialog("Cottage - 02:00:00:00:0C:1A");
        app.pickScheduleDevice("Kitchen blinds");
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        app.addTimeBlock(19, 23, 0);
        app.click(R.id.save);
        assertTrue(app.until(() -> cloud.getSchedules().size() == 1, 20000));
        assertEquals("[{\"duration\":1140,\"mode\":0},{\"duration\":240,\"mode\":1},{\"duration\":60,\"mode\":0}]",
                cloud.getSchedules().values().iterator().next().getJSONObject("schedule").getJSONArray("monday").toString());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 20000));
        ExpandableListView listed = ((ActivityDeviceSettings) app.current()).expandableList;
        app.expand(listed, 1);
        assertTrue(app.until(() -> scheduleText(listed, "Garden lamp") != null, 5000));
        app.current().onBackPressed();
        app.run(300);

        // the account's eLAN deleted on the cloud, in the settings' cloud entry: a long press on it, yes
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem(R.id.settingsList, 1);
        assertTrue(app.runUntil(ActivityCloudSettings.class, 5000));
        app.run(500);
        ListView cloudElans = app.current().findViewById(android.R.id.list);
        AppDriver.layout(cloudElans);
        longPress(cloudElans, "Cottage");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String deleted = app.current().getString(R.string.deleteElanSuccessful);
        assertTrue(app.until(() -> deleted.equals(app.lastToast()), 20000));

        // the signed-in eLAN joined to the cloud account from its detail in Settings > eLAN: a wrong password is
        // refused by the cloud, the right one adds it to the cloud's eLANs
        elan.useCloud(cloud);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem(R.id.settingsList, 0);
        assertTrue(app.runUntil(ActivityElan.class, 5000));
        ListView local = app.current().findViewById(R.id.content).findViewById(android.R.id.list);
        local.performItemClick(local.getAdapter().getView(0, null, local), 0, local.getAdapter().getItemId(0));
        app.run(1000);
        app.click(R.id.configureCloud);
        app.run(1000);
        AddElanFragment join = (AddElanFragment) ((ActivityElan) app.current()).d().a("cloudsettings");
        join.usernameField.setText("user@example.com");
        join.passwordField.setText("wrong");
        joinsCloud(join, R.string.cloudLoginBadCredentials);
        assertFalse(cloud.getElans().containsKey("02:00:00:00:0E:1A"));
        join.passwordField.setText("Cloud-pass1");
        joinsCloud(join, R.string.cloudLoginSuccess);
        assertEquals("Home", cloud.getElans().get("02:00:00:00:0E:1A").getString("label"));
    }

    /** Saves the cloud account in the eLAN's cloud dialog, waits for the eLAN's answer with the given message and confirms it. */
    private void joinsCloud(AddElanFragment join, int message) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        app.click(join.dialog.findViewById(R.id.save));
        String expected = app.current().getString(message);
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && expected.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 40000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(300);
    }

    /** A long press on the row of the list that shows the given text. */
    private void longPress(ListView list, String text) {
        View row = shownText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.relativeLayout).performLongClick();
        app.run(300);
    }

    /** The text of the schedule's row in the schedules group of the list, or null. */
    private static View scheduleText(ExpandableListView list, String label) {
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(1); i++) {
            View text = list.getExpandableListAdapter().getChildView(1, i, false, null, list).findViewById(R.id.deviceText);
            if (((TextView) text).getText().toString().equals(label)) {
                return text;
            }
        }
        return null;
    }

    /** The shown text view whose first line is the given text. */
    private static View shownText(View view, String text) {
        return AppDriver.find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().split("\n")[0].equals(text));
    }

}
