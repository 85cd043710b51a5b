package cz.dratemex.ihcmarf;

import android.widget.EditText;

import app.database.DeviceTable;
import app.database.ElanDao;
import app.device.Device;
import app.device.Room;
import app.ui.RoomsFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;
import elan.StandInElan;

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
public class StartAndSignInTest {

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
    public void firstStartRefusesABadFormThenSignsInToTheElanAndShowsItsRoomsAndDevices() {
        String port = String.valueOf(elan.getPort());
        app.openElanForm();
        app.fillElanForm("Home", "", port, "admin", "elkoep");
        assertEquals(app.current().getString(R.string.ipError), app.lastToast());
        assertEquals(0, ElanDao.getAll().size());
        assertTrue(app.current().findViewById(R.id.ipAddress) instanceof EditText);

        app.fillElanForm("Home", "127.0.0.1", port, "admin", "wrong");
        app.until(() -> "Wrong username or password".equals(app.lastToast()), 20000);
        assertEquals("Wrong username or password", app.lastToast());
        assertEquals(0, ElanDao.getAll().size());

        app.fillElanForm("Home", "127.0.0.1", port, "admin", "elkoep");
        app.finishGuide();

        assertTrue(app.runUntil(ActivityMain.class, 10000));
        RoomsFragment rooms = (RoomsFragment) ActivityMain.getPagerAdapter((ActivityMain) app.current()).menuItems.get(0);
        List<String> labels = new ArrayList<>();
        for (Room room : rooms.roomView.rooms) {
            labels.add(room.label);
        }
        assertTrue(labels.containsAll(List.of("Living room", "Bedroom", "Hall")));
        List<String> devices = new ArrayList<>();
        for (Device device : DeviceTable.getAll(Application.getAppContentResolver())) {
            devices.add(device.label);
        }
        assertTrue(devices.containsAll(List.of("Ceiling light", "Blinds", "Radiator valve")));
    }
}
