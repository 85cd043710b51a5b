package cz.dratemex.ihcmarf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;
import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;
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
        expand(groups, 0);
        clickChild(groups, 0, 0, R.id.deviceText);
        assertTrue(app.runUntil(ActivityTempSchedule.class, 5000));

        // heating of mode 3: 21 -> 22; cooling of mode 3: 22 -> 24
        ExpandableListView modes = app.current().findViewById(R.id.modeList);
        expand(modes, 0);
        clickChild(modes, 0, 2, R.id.mode_min);
        tap(app.dialogView(R.id.pickerTempTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);
        expand(modes, 1);
        clickChild(modes, 1, 2, R.id.mode_min);
        tap(app.dialogView(R.id.pickerTempTop));
        tap(app.dialogView(R.id.pickerTempTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);

        // hysteresis 0.5 -> 0.6
        app.click(R.id.hysteresis);
        tap(app.dialogView(R.id.pickerTempDecTop));
        app.dialogView(R.id.save).performClick();
        app.run(300);
        assertEquals("0.6", ((TextView) app.current().findViewById(R.id.hysteresis)).getText().toString());

        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityHeatScheduleTime.class, 5000));

        // two time blocks on Monday: 06:00-08:00 in mode 4, 18:00-22:00 in mode 2
        addTimeBlock(6, 8, 3);
        addTimeBlock(18, 22, 1);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.get("/api/temperature/schedules/50001").getDouble("hysteresis") == 0.6), 30000));
        assertEquals("[{\"duration\":360,\"mode\":1},{\"duration\":120,\"mode\":4},{\"duration\":600,\"mode\":3},"
                + "{\"duration\":240,\"mode\":2},{\"duration\":120,\"mode\":1}]",
                api.get("/api/temperature/schedules/50001").getJSONObject("schedule").getJSONArray("monday").toString());
        JSONObject mode3 = api.get("/api/temperature/schedules/50001").getJSONObject("modes").getJSONObject("3");
        assertEquals(22.0, mode3.getDouble("min"), 0.01);
        assertEquals(24.0, mode3.getDouble("max"), 0.01);
        assertTrue(app.runUntil(ActivityHeatSetting.class, 20000));

        // a heat source added
        groups = ((ActivityHeatSetting) app.current()).expandableList;
        expand(groups, 2);
        app.click(R.id.add);
        assertTrue(app.runUntil(ActivityHeatSource.class, 5000));
        ((EditText) app.current().findViewById(R.id.name)).setText("Backup boiler");
        app.click(R.id.elan);
        pickInDialog("127.0.0.1:" + elan.getPort());
        app.click(R.id.selectDevice);
        pickInDialog("Gas boiler");
        ExpandableListView sourceList = app.current().findViewById(R.id.list);
        expand(sourceList, 0);
        clickChild(sourceList, 0, 0, R.id.deviceTextCheck);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/temperature/sources", "Backup boiler") != null), 30000));
        JSONObject source = api.find("/api/temperature/sources", "Backup boiler");
        assertEquals("10009", source.getString("device"));
        assertEquals("heating", source.getString("source type"));
        assertEquals("10007", source.getJSONArray("areas").getString(0));
        assertTrue(app.runUntil(ActivityHeatSetting.class, 20000));

        // the heating area saved under a new name
        groups = ((ActivityHeatSetting) app.current()).expandableList;
        expand(groups, 1);
        clickChild(groups, 1, 0, R.id.deviceText);
        assertTrue(app.runUntil(ActivityCoolArea.class, 5000));
        ((EditText) app.current().findViewById(R.id.name)).setText("");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        ((EditText) app.current().findViewById(R.id.name)).setText("Heating lounge");
        app.click(R.id.tempSensor);
        pickInDialog("Radiator valve - " + app.current().getString(R.string.heat_cool_temperature_sensor));
        ExpandableListView devices = app.current().findViewById(R.id.areaList);
        expand(devices, 0);
        clickChild(devices, 0, 1, R.id.central_source);
        app.click(R.id.tempSchedule);
        pickInDialog("Comfort");
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.get("/api/devices/10007").getJSONObject("device info").getString("label").equals("Heating lounge")), 30000));
        JSONObject area = api.get("/api/devices/10007");
        assertEquals("50001", area.getString("schedule"));
        assertEquals("10005", area.getJSONArray("heating devices").getJSONObject(0).getString("id"));
        assertTrue(area.getJSONArray("heating devices").getJSONObject(0).getBoolean("central source"));
        assertEquals("temperature", area.getJSONObject("temperature sensor").getString("10005"));
    }

    /** Main screen: side menu > Settings > Heating. */
    private void openHeatSettings() {
        app.click(R.id.sideMenuBtn);
        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        clickItem((ListView) app.current().findViewById(R.id.settingsList), 4);
        assertTrue(app.runUntil(ActivityHeatSetting.class, 5000));
    }

    private void expand(ExpandableListView list, int group) {
        if (!list.isGroupExpanded(group)) {
            clickItem(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        }
        assertTrue(list.isGroupExpanded(group));
    }

    private void clickChild(ExpandableListView list, int group, int child, int id) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(id).performClick();
        app.run(300);
    }

    /** The time schedule's add button: a block on Monday from one full hour to another in the mode of the given row. */
    private void addTimeBlock(int from, int to, int mode) {
        app.click(R.id.add);
        Dialog block = ShadowDialog.getLatestDialog();
        block.findViewById(R.id.selectDay).performClick();
        app.run(300);
        clickItem(AppDriver.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0);
        for (int[] time : new int[][]{{R.id.selectFrom, from}, {R.id.selectTo, to}}) {
            block.findViewById(time[0]).performClick();
            app.run(300);
            Dialog picker = ShadowDialog.getLatestDialog();
            for (int i = 0; i < time[1]; i++) {
                tap(picker.findViewById(R.id.pickerHourTop));
            }
            picker.findViewById(R.id.save).performClick();
            app.run(300);
        }
        ExpandableListView modes = block.findViewById(R.id.list);
        clickChild(modes, 0, mode, R.id.selectMode);
        block.findViewById(R.id.save).performClick();
        app.run(300);
    }

    /** A short press on a picker's arrow. */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        app.run(200);
    }

    private void pickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = AppDriver.findList(dialog.getWindow().getDecorView());
        clickItem(list, position(list, label));
    }

    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    private void clickItem(ListView list, String label) {
        int at = position(list, label);
        assertTrue(label, at >= 0);
        clickItem(list, at);
    }

    private void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        app.run(300);
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
