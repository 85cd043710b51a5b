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
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import elan.StandInElan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: a device time schedule of two blocks saved, then edited. */
@RunWith(RobolectricTestRunner.class)
public class Job5DeviceScheduleTest {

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
    public void scheduleOfTwoBlocksIsSavedAndEdited() throws Exception {
        assertTrue(app.signIn(elan, 30000));

        // Settings > Devices and schedules > schedules > add: an empty name is refused
        openDeviceSettings();
        expand(((ActivityDeviceSettings) app.current()).expandableList, 1);
        app.click(R.id.add);
        app.click(R.id.next);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());

        // the wall lamp, two blocks on Monday
        ((EditText) app.current().findViewById(R.id.device_schedule_name)).setText("Morning light");
        app.click(R.id.elan);
        pickInDialog("127.0.0.1:" + elan.getPort());
        app.click(R.id.device_schedule);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView devices = AppDriver.findList(picker.getWindow().getDecorView());
        devices.getAdapter().getView(position(devices, "Wall lamp"), null, devices).findViewById(R.id.rLayout).performClick();
        picker.findViewById(R.id.right).performClick();
        app.run(300);
        assertEquals("Wall lamp", ((TextView) app.current().findViewById(R.id.device_schedule)).getText().toString());
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        addTimeBlock(6, 8, 1);
        addTimeBlock(18, 22, 1);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/automat/schedules", "Morning light") != null), 30000));
        JSONObject saved = api.find("/api/automat/schedules", "Morning light");
        assertEquals("[\"10002\"]", saved.getJSONArray("devices").toString());
        assertEquals(MONDAY_START, saved.getJSONObject("schedule").getJSONArray("monday").toString());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 20000));

        // edited: a third block, saved over the same schedule
        ExpandableListView groups = ((ActivityDeviceSettings) app.current()).expandableList;
        expand(groups, 1);
        assertEquals(1, count(groups, 1, "Morning light"));
        clickChild(groups, 1, child(groups, 1, "Morning light"), R.id.deviceText);
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        addTimeBlock(12, 13, 1);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/automat/schedules", "Morning light").getJSONObject("schedule")
                .getJSONArray("monday").length() == 7), 30000));
        JSONObject edited = api.find("/api/automat/schedules", "Morning light");
        assertEquals(saved.getString("id"), edited.getString("id"));
        assertEquals("[{\"duration\":360,\"mode\":1},{\"duration\":120,\"mode\":2},{\"duration\":240,\"mode\":1},"
                + "{\"duration\":60,\"mode\":2},{\"duration\":300,\"mode\":1},{\"duration\":240,\"mode\":2},"
                + "{\"duration\":120,\"mode\":1}]", edited.getJSONObject("schedule").getJSONArray("monday").toString());
        assertEquals(2, api.get("/api/automat/schedules").length());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 20000));
        groups = ((ActivityDeviceSettings) app.current()).expandableList;
        expand(groups, 1);
        assertEquals(1, count(groups, 1, "Morning light"));
    }

    private static final String MONDAY_START = "[{\"duration\":360,\"mode\":1},{\"duration\":120,\"mode\":2},"
            + "{\"duration\":600,\"mode\":1},{\"duration\":240,\"mode\":2},{\"duration\":120,\"mode\":1}]";

    private static int child(ExpandableListView list, int group, String label) {
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (texts(list.getExpandableListAdapter().getChildView(group, i, false, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    private static int count(ExpandableListView list, int group, String label) {
        int count = 0;
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (texts(list.getExpandableListAdapter().getChildView(group, i, false, null, list)).contains(label)) {
                count++;
            }
        }
        return count;
    }

    /** Main screen: side menu > Settings > Devices. */
    private void openDeviceSettings() {
        app.click(R.id.sideMenuBtn);
        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        clickItem((ListView) app.current().findViewById(R.id.settingsList), 1);
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 5000));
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
