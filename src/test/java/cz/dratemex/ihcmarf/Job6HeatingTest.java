package cz.dratemex.ihcmarf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;
import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;
import cz.dratemex.ihcmarf.heating.HeatScheduleTimeView;
import elan.StandInElan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: a temperature schedule's temperatures and hysteresis edited, a heat source added, a heating area saved. */
@RunWith(RobolectricTestRunner.class)
public class Job6HeatingTest {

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
    public void temperaturesHeatSourceAndAreaAreSaved() throws Exception {
        assertTrue(app.signIn(elan, 30000));

        // Settings > Heating > schedule "Comfort"
        openHeatSettings();
        ExpandableListView groups = ((ActivityHeatSetting) app.current()).expandableList;
        app.expand(groups, 0);
        app.clickChild(groups, 0, 0, R.id.deviceText);
        assertTrue(app.runUntil(ActivityTempSchedule.class, 5000));

        // heating of mode 3: 21 -> 22; cooling of mode 3: 22 -> 24
        ExpandableListView modes = app.current().findViewById(R.id.modeList);
        app.expand(modes, 0);
        app.clickChild(modes, 0, 2, R.id.mode_min);
        app.tap(app.dialogView(R.id.pickerTempTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);
        app.expand(modes, 1);
        app.clickChild(modes, 1, 2, R.id.mode_min);
        app.tap(app.dialogView(R.id.pickerTempTop));
        app.tap(app.dialogView(R.id.pickerTempTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);

        // hysteresis 0.5 -> 0.6
        app.click(R.id.hysteresis);
        app.tap(app.dialogView(R.id.pickerTempDecTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);
        assertEquals("0.6", ((TextView) app.current().findViewById(R.id.hysteresis)).getText().toString());

        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityHeatScheduleTime.class, 5000));

        // time blocks on Monday: 06:00-08:00 in mode 4, 18:00-22:00 in mode 2, 04:00-06:00 in mode 4 right before its kind
        app.addTimeBlock(6, 8, 3);
        app.addTimeBlock(18, 22, 1);
        app.addTimeBlock(4, 6, 3);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.get("/api/temperature/schedules/50001").getDouble("hysteresis") == 0.6), 30000));
        JSONArray monday = api.get("/api/temperature/schedules/50001").getJSONObject("schedule").getJSONArray("monday");
        assertEquals("[{\"duration\":240,\"mode\":1},{\"duration\":240,\"mode\":4},{\"duration\":600,\"mode\":3},"
                + "{\"duration\":240,\"mode\":2},{\"duration\":120,\"mode\":1}]", monday.toString());
        assertEquals(24 * 60, AppDriver.minutes(monday));
        JSONObject mode3 = api.get("/api/temperature/schedules/50001").getJSONObject("modes").getJSONObject("3");
        assertEquals(22.0, mode3.getDouble("min"), 0.01);
        assertEquals(24.0, mode3.getDouble("max"), 0.01);
        assertTrue(app.runUntil(ActivityHeatSetting.class, 20000));

        // a heat source added
        groups = ((ActivityHeatSetting) app.current()).expandableList;
        app.expand(groups, 2);
        app.click(R.id.add);
        assertTrue(app.runUntil(ActivityHeatSource.class, 5000));
        ((EditText) app.current().findViewById(R.id.name)).setText("Backup boiler");
        app.click(R.id.elan);
        app.pickInDialog("127.0.0.1:" + elan.getPort());
        app.click(R.id.selectDevice);
        app.pickInDialog("Gas boiler");
        ExpandableListView sourceList = app.current().findViewById(R.id.list);
        app.expand(sourceList, 0);
        app.clickChild(sourceList, 0, 0, R.id.deviceTextCheck);
        // a cleared name is refused, then the name is given again
        ((EditText) app.current().findViewById(R.id.name)).setText("");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.heat_source_failed_no_name), app.lastToast());
        ((EditText) app.current().findViewById(R.id.name)).setText("Backup boiler");
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/temperature/sources", "Backup boiler") != null), 30000));
        JSONObject source = api.find("/api/temperature/sources", "Backup boiler");
        assertEquals("10009", source.getString("device"));
        assertEquals("heating", source.getString("source type"));
        assertEquals("10007", source.getJSONArray("areas").getString(0));
        assertTrue(app.runUntil(ActivityHeatSetting.class, 20000));

        // the heating area saved under a new name
        groups = ((ActivityHeatSetting) app.current()).expandableList;
        app.expand(groups, 1);
        app.clickChild(groups, 1, 0, R.id.deviceText);
        assertTrue(app.runUntil(ActivityCoolArea.class, 5000));
        ((EditText) app.current().findViewById(R.id.name)).setText("");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        ((EditText) app.current().findViewById(R.id.name)).setText("Heating lounge");
        app.click(R.id.tempSensor);
        app.pickInDialog("Radiator valve - " + app.current().getString(R.string.heat_cool_temperature_sensor));
        ExpandableListView devices = app.current().findViewById(R.id.areaList);
        app.expand(devices, 0);
        app.clickChild(devices, 0, childWith(devices, 0, "Radiator valve"), R.id.central_source);
        app.click(R.id.tempSchedule);
        app.pickInDialog("Comfort");
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.get("/api/devices/10007").getJSONObject("device info").getString("label").equals("Heating lounge")), 30000));
        JSONObject area = api.get("/api/devices/10007");
        assertEquals("50001", area.getString("schedule"));
        assertEquals("10005", area.getJSONArray("heating devices").getJSONObject(0).getString("id"));
        assertTrue(area.getJSONArray("heating devices").getJSONObject(0).getBoolean("central source"));
        assertEquals("temperature", area.getJSONObject("temperature sensor").getString("10005"));
        assertTrue(app.runUntil(ActivityHeatSetting.class, 20000));

        // white theme (Advanced settings > misc): heating of mode 3 22 -> 23 through its picker; a long press on a block opens its dialog
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.misc));
        assertTrue(app.runUntil(ActivityOthersSettings.class, 5000));
        app.click(R.id.selectwhiteVersion);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem((ListView) app.current().findViewById(R.id.settingsList), 4);
        assertTrue(app.runUntil(ActivityHeatSetting.class, 5000));
        groups = ((ActivityHeatSetting) app.current()).expandableList;
        app.expand(groups, 0);
        app.clickChild(groups, 0, 0, R.id.deviceText);
        assertTrue(app.runUntil(ActivityTempSchedule.class, 5000));
        modes = app.current().findViewById(R.id.modeList);
        app.expand(modes, 0);
        app.clickChild(modes, 0, 2, R.id.mode_min);
        app.tap(app.dialogView(R.id.pickerTempTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityHeatScheduleTime.class, 5000));
        HeatScheduleTimeView week = app.current().findViewById(R.id.time_schedule_view);
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF block = week.segmentRects.get(0).get(0);
        Dialog before = ShadowDialog.getLatestDialog();
        app.hold(week, block);
        Dialog blockDialog = ShadowDialog.getLatestDialog();
        assertTrue(blockDialog != before && blockDialog.findViewById(R.id.selectFrom) != null);
        blockDialog.cancel();
        app.run(300);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.get("/api/temperature/schedules/50001").getJSONObject("modes").getJSONObject("3").getDouble("min") == 23), 30000));
    }

    /** Main screen: side menu > Settings > Heating. */
    private void openHeatSettings() {
        app.openSettings();
        app.clickItem((ListView) app.current().findViewById(R.id.settingsList), 4);
        assertTrue(app.runUntil(ActivityHeatSetting.class, 5000));
    }

    /** The child of the group whose row shows the given label. */
    private static int childWith(ExpandableListView list, int group, String label) {
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
            TextView text = list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(android.R.id.text1);
            if (text != null && label.contentEquals(text.getText())) {
                return child;
            }
        }
        return -1;
    }
}
