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
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.device_schedule.DeviceScheduleTimeView;
import elan.StandInElan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

        // Settings > Devices and schedules > schedules > add, the wall lamp: an empty name is refused
        openDeviceSettings();
        app.expand(((ActivityDeviceSettings) app.current()).expandableList, 1);
        app.click(R.id.add);
        // the back key leaves the new schedule's page for the list, then it is added again
        app.current().onBackPressed();
        app.run(500);
        assertFalse(app.current().isFinishing());
        assertTrue(app.current().findViewById(R.id.layoutToHide).isShown());
        app.click(R.id.add);
        app.click(R.id.elan);
        app.pickInDialog("127.0.0.1:" + elan.getPort());
        app.pickScheduleDevice("Wall lamp");
        assertEquals("Wall lamp", ((TextView) app.current().findViewById(R.id.device_schedule)).getText().toString());
        app.click(R.id.next);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());

        // named, two blocks on Monday
        ((EditText) app.current().findViewById(R.id.device_schedule_name)).setText("Morning light");
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        app.addTimeBlock(6, 8, 1);
        app.addTimeBlock(18, 22, 1);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/automat/schedules", "Morning light") != null), 30000));
        JSONObject saved = api.find("/api/automat/schedules", "Morning light");
        assertEquals("[\"10002\"]", saved.getJSONArray("devices").toString());
        assertEquals(MONDAY_START, saved.getJSONObject("schedule").getJSONArray("monday").toString());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 20000));

        // edited: a third block, and one right before the 06:00 block of its kind, saved over the same schedule
        ExpandableListView groups = ((ActivityDeviceSettings) app.current()).expandableList;
        app.expand(groups, 1);
        assertEquals(1, count(groups, 1, "Morning light"));
        app.clickChild(groups, 1, child(groups, 1, "Morning light"), R.id.deviceText);
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        app.addTimeBlock(12, 13, 1);
        app.addTimeBlock(4, 6, 1);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/automat/schedules", "Morning light").getJSONObject("schedule")
                .getJSONArray("monday").length() == 7), 30000));
        JSONObject edited = api.find("/api/automat/schedules", "Morning light");
        assertEquals(saved.getString("id"), edited.getString("id"));
        JSONArray monday = edited.getJSONObject("schedule").getJSONArray("monday");
        assertEquals("[{\"duration\":240,\"mode\":1},{\"duration\":240,\"mode\":2},{\"duration\":240,\"mode\":1},"
                + "{\"duration\":60,\"mode\":2},{\"duration\":300,\"mode\":1},{\"duration\":240,\"mode\":2},"
                + "{\"duration\":120,\"mode\":1}]", monday.toString());
        assertEquals(24 * 60, AppDriver.minutes(monday));
        assertEquals(2, api.get("/api/automat/schedules").length());
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 20000));
        groups = ((ActivityDeviceSettings) app.current()).expandableList;
        app.expand(groups, 1);
        assertEquals(1, count(groups, 1, "Morning light"));

        // a light switch's schedule: its one block, off all day, made to start at 02:00 leaves the light off from midnight on
        app.click(R.id.add);
        app.click(R.id.elan);
        app.pickInDialog("127.0.0.1:" + elan.getPort());
        app.pickScheduleDevice("Stair light");
        ((EditText) app.current().findViewById(R.id.device_schedule_name)).setText("Night light");
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityDeviceTimeSchedule.class, 5000));
        DeviceScheduleTimeView week = app.current().findViewById(R.id.time_schedule_view);
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF block = week.dayRectsByDay.get(0).get(0);
        app.hold(week, block);
        Dialog blockDialog = ShadowDialog.getLatestDialog();
        app.pickHours(blockDialog, R.id.selectFrom, 2);
        blockDialog.findViewById(R.id.save).performClick();
        app.run(300);
        app.click(R.id.save);
        assertTrue(app.until(AppDriver.failingAsNotYet(() -> api.find("/api/automat/schedules", "Night light") != null), 30000));
        assertEquals("[{\"duration\":1440,\"mode\":0}]",
                api.find("/api/automat/schedules", "Night light").getJSONObject("schedule").getJSONArray("monday").toString());
    }

    private static final String MONDAY_START = "[{\"duration\":360,\"mode\":1},{\"duration\":120,\"mode\":2},"
            + "{\"duration\":600,\"mode\":1},{\"duration\":240,\"mode\":2},{\"duration\":120,\"mode\":1}]";

    private static int child(ExpandableListView list, int group, String label) {
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (AppDriver.allTexts(list.getExpandableListAdapter().getChildView(group, i, false, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    private static int count(ExpandableListView list, int group, String label) {
        int count = 0;
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (AppDriver.allTexts(list.getExpandableListAdapter().getChildView(group, i, false, null, list)).contains(label)) {
                count++;
            }
        }
        return count;
    }

    /** Main screen: side menu > Settings > Devices. */
    private void openDeviceSettings() {
        app.openSettings();
        app.clickItem((ListView) app.current().findViewById(R.id.settingsList), 1);
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 5000));
    }
}
