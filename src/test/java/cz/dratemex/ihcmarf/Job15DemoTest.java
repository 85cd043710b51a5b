package cz.dratemex.ihcmarf;

import app.database.RoomTable;
import app.device.Room;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLogin;
import cz.dratemex.ihcmarf.activity.ActivityPromo;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job15DemoTest {

    private StandInElan demo;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startDemoElan() throws Exception {
        // the demo eLAN of the app's promoElanIP (demo.example:8090), which the test run's hosts file leads here
        demo = StandInElan.start(8090, "demo", "demo");
    }

    @After
    public void stopDemoElan() {
        demo.stop();
    }

    @Test
    public void demoFromTheSignInScreenShowsTheDemoHouse() {
        app.start();
        assertTrue(app.runUntil(ActivityAppLogin.class, 5000));
        app.click(R.id.demo);
        assertTrue(app.runUntil(ActivityPromo.class, 5000));
        assertTrue(app.until(() -> RoomTable.getAll().size() == 4, 30000));
        List<String> rooms = new ArrayList<>();
        for (Room room : RoomTable.getAll()) {
            rooms.add(room.label);
        }
        assertTrue(rooms.containsAll(List.of("Living room", "Bedroom", "Hall", "Garage")));
        // the first room (Bedroom) is shown with its devices
        assertTrue(app.until(() -> app.texts().containsAll(List.of("Blinds", "Thermometer")), 30000));
    }
}
