package cz.dratemex.ihcmarf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.device.Device;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.activity.ActivityRoomSettings;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import elan.StandInElan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: rooms added, renamed and filled (Settings > Rooms); devices added and edited (Settings > Devices). */
@RunWith(RobolectricTestRunner.class)
public class Job7RoomsDevicesTest {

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
    public void roomsAndDevicesAreSetUp() throws Exception {
        assertTrue(app.signIn(elan, 10000));
        String elanEntry = "127.0.0.1:" + elan.getPort();

        // a room: refused without a name, then added
        app.openSettings();
        app.clickItem(R.id.settingsList, 2);
        assertTrue(app.runUntil(ActivityRoomSettings.class, 5000));
        app.click(R.id.add);
        app.click(R.id.roomContent, R.id.save);
        assertEquals("Enter a name for the room", app.lastToast());
        app.type(R.id.roomName, "Office");
        TextView selectElan = (TextView) app.shown(R.id.selectElan);
        assertEquals("Select eLAN", String.valueOf(selectElan.getHint()));
        assertEquals("Select floor plan", String.valueOf(((TextView) app.shown(R.id.roomFloorplanTxt)).getHint()));
        assertTrue(selectElan.getHeight() > 1 && app.shown(R.id.roomTypeTxt).getHeight() > 1);
        app.click(selectElan);
        app.pickInDialog(elanEntry);
        int lists = roomLists();
        app.click(R.id.roomContent, R.id.save);
        assertTrue(app.until(() -> roomOnElan("Office") != null && group("Office") >= 0 && roomLists() > lists, 30000));

        // renamed
        expand(group("Office"));
        app.click(R.id.edit);
        app.type(R.id.roomName, "Study");
        int renamed = roomLists();
        app.click(R.id.roomContent, R.id.save);
        assertTrue(app.until(() -> roomOnElan("Study") != null && group("Study") >= 0 && roomLists() > renamed, 30000));
        assertEquals(null, roomOnElan("Office"));

        // given two devices
        int study = group("Study");
        expand(study);
        ExpandableListView rooms = app.current().findViewById(R.id.roomList);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        List<String> chosen = new ArrayList<>();
        for (int child = 0; child < 2; child++) {
            View row = adapter.getChildView(study, child, false, null, rooms);
            row.findViewById(R.id.deviceTextCheck).performClick();
            chosen.add(((TextView) row.findViewById(R.id.deviceTextCheck)).getText().toString());
        }
        int given = roomLists();
        app.click(R.id.save);
        assertTrue(app.until(() -> roomOnElan("Study") != null && roomOnElan("Study").optJSONObject("devices").length() == 2 && roomLists() > given, 30000));
        JSONObject members = roomOnElan("Study").getJSONObject("devices");
        List<String> labels = new ArrayList<>();
        for (Iterator<String> ids = members.keys(); ids.hasNext(); ) {
            labels.add(api.get("/api/devices/" + ids.next()).getJSONObject("device info").getString("label"));
        }
        assertTrue(labels.containsAll(chosen));

        // a light added on the RF eLAN: its kinds are the RF ones
        app.current().onBackPressed();
        app.run(300);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.clickItem(R.id.settingsList, 1);
        assertTrue(app.runUntil(ActivityDeviceSettings.class, 5000));
        expand(0);
        app.click(R.id.add);
        app.type(R.id.deviceName, "Porch light");
        app.type(R.id.deviceAddress, "1A20");
        app.click(R.id.selectElan);
        app.pickInDialog(elanEntry);
        app.click(R.id.deviceIcon);
        List<String> kinds = entries();
        assertTrue(kinds.contains("Light"));
        assertFalse(kinds.contains("TV"));
        app.pickInDialog("Light");
        app.click(R.id.deviceActor);
        app.pickInDialog("RFSA-61B");
        app.click(R.id.content, R.id.save);
        assertTrue(app.until(() -> deviceOnElan("Porch light") != null, 30000));
        JSONObject info = deviceOnElan("Porch light").getJSONObject("device info");
        assertEquals("light", info.getString("type"));
        assertEquals(0x1A20, info.getInt("address"));

        // an existing device edited: renamed, back in the device list the app returns to
        assertTrue(app.until(() -> app.current() instanceof ActivityDeviceSettings
                && app.current().findViewById(R.id.layoutToHide).getVisibility() == View.VISIBLE, 30000));
        expand(0);
        ExpandableListView devices = app.current().findViewById(R.id.list);
        View row = devices.getExpandableListAdapter().getChildView(0, deviceRow("Ceiling light"), false, null, devices);
        row.findViewById(R.id.deviceText).performClick();
        app.run(300);
        app.type(R.id.deviceName, "Reading light");
        app.click(R.id.content, R.id.save);
        assertTrue(app.until(() -> deviceOnElan("Reading light") != null, 30000));
        assertEquals(null, deviceOnElan("Ceiling light"));
        assertTrue(app.until(() -> labelsInApp().contains("Reading light,"), 30000));
    }

    private static String labelsInApp() {
        StringBuilder b = new StringBuilder();
        for (Device d : DeviceTable.getAll(Application.getAppContentResolver())) {
            b.append(d.label).append(',');
        }
        return b.toString();
    }

    private int group(String label) {
        ExpandableListView list = app.current().findViewById(R.id.roomList);
        if (list == null) {
            return -1;
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View view = adapter.getGroupView(i, false, null, list);
            if (label.equals(((TextView) view.findViewById(R.id.roomItemText)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private int deviceRow(String label) {
        ExpandableListView list = app.current().findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            View view = adapter.getChildView(0, i, false, null, list);
            if (label.equals(((TextView) view.findViewById(R.id.deviceText)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a group of the shown expandable list, as a user would, unless it is open already. */
    private void expand(int group) {
        ExpandableListView list = app.current().findViewById(R.id.roomList);
        if (list == null) {
            list = app.current().findViewById(R.id.list);
        }
        if (!list.isGroupExpanded(group)) {
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, group);
        }
        app.run(300);
    }

    private List<String> entries() {
        ListView items = AppDriver.findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            entries.add(AppDriver.allTexts(items.getAdapter().getView(i, null, items)).get(0));
        }
        return entries;
    }

    /** How often the room list has opened: each save leads back to it once its "finishing" dialog, which a user can't cancel, is over. */
    private int roomLists() {
        return Collections.frequency(app.launched, ActivityRoomSettings.class);
    }

    private JSONObject roomOnElan(String label) {
        return item("rooms", "room info", label);
    }

    private JSONObject deviceOnElan(String label) {
        return item("devices", "device info", label);
    }

    /** The item of an eLAN collection with the given label, as the eLAN's HTTP API tells it. */
    private JSONObject item(String collection, String info, String label) {
        try {
            JSONObject index = api.get("/api/" + collection);
            for (Iterator<String> ids = index.keys(); ids.hasNext(); ) {
                JSONObject item = api.get("/api/" + collection + "/" + ids.next());
                if (label.equals(item.getJSONObject(info).optString("label"))) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
