package cz.dratemex.ihcmarf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.device.Device;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityIRController;
import cz.dratemex.ihcmarf.activity.ActivityIRControllerSettings;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import elan.StandInElan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job11IrControllerTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.startIr(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void irDeviceIsLearnedSentAndEdited() throws Exception {
        app.openElanForm();
        app.fillElanForm("Living room IR", "127.0.0.1", String.valueOf(elan.getPort()), "admin", "elkoep");
        app.finishGuide();
        assertTrue(app.runUntil(ActivityMain.class, 20000));

        openIrSettings();
        waitFor(() -> shownItems().equals(List.of("Television")));

        // a new device: its power key learned, then saved to the eLAN
        app.click(R.id.add);
        app.type(R.id.deviceName, "Projector");
        pick(R.id.selectElan, "127.0.0.1:" + elan.getPort());
        pick(R.id.deviceIcon, "Projector");
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityIRController.class, 5000));
        ActivityIRController controller = (ActivityIRController) app.current();
        app.click(R.id.onOffBtn);
        waitFor(() -> controller.actionsInfo.has("power_off"));
        assertEquals(3, controller.actionsInfo.getJSONObject("power_off").getJSONArray("ir codes").getInt(0));
        app.click(R.id.controlBoxRight);
        assertTrue(app.runUntil(ActivityIRControllerSettings.class, 30000));
        waitFor(() -> shownItems().equals(List.of("Projector", "Television")));
        Device projector = DeviceTable.getByName("Projector");
        assertEquals(3, new JSONObject(projector.actionsInfo).getJSONObject("power_off").getJSONArray("ir codes").getInt(0));

        // the learned key sent from the main screen, which shows the devices of the eLAN's one (IR) room
        back(ActivityAdvancedSettings.class);
        back(ActivitySettings.class);
        back(ActivityMain.class);
        waitFor(() -> app.tile("Projector") != null);
        app.click(app.tile("Projector"));
        assertTrue(app.runUntil(ActivityIRController.class, 5000));
        app.click(R.id.onOffBtn);
        waitFor(() -> elan.getIrSent().contains(3));
        assertEquals(List.of(3), elan.getIrSent());

        // the television renamed: its form shows its name, and the save keeps its product
        back(ActivityMain.class);
        openIrSettings();
        app.clickItem(R.id.irList, "Television");
        EditText name = app.current().findViewById(R.id.deviceName);
        assertEquals("Television", name.getText().toString());
        app.type(R.id.deviceName, "Bedroom TV");
        app.click(R.id.next);
        assertTrue(app.runUntil(ActivityIRController.class, 5000));
        app.click(R.id.controlBoxRight);
        assertTrue(app.runUntil(ActivityIRControllerSettings.class, 30000));
        waitFor(() -> shownItems().equals(List.of("Bedroom TV", "Projector")));
        Device tv = DeviceTable.getByServerId("10101");
        assertEquals("Bedroom TV", tv.label);
        assertEquals("UE40", tv.product);
        assertEquals("Samsung", tv.vendor);
        assertEquals("living room TV", tv.description);
    }

    private void back(Class<? extends android.app.Activity> to) {
        app.current().onBackPressed();
        assertTrue(app.runUntil(to, 10000));
    }

    private void waitFor(AppDriver.Check condition) {
        boolean holds = app.until(condition, 20000);
        assertTrue(app.texts().toString(), holds);
    }

    private void openIrSettings() {
        app.advancedSetting(R.string.irController, ActivityIRControllerSettings.class);
        app.run(500);
    }

    /** Opens a picker by its view and picks the entry that shows the given text. */
    private void pick(int id, String entry) {
        app.click(id);
        app.pickInDialog(entry);
    }

    private List<String> shownItems() {
        ListView list = app.current().findViewById(R.id.irList);
        AppDriver.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.itemText)).getText().toString());
        }
        return names;
    }
}
