package cz.dratemex.ihcmarf;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3 on a tablet: a long press on a device's tile opens its controls beside the rooms, and they reach the eLAN. */
@RunWith(RobolectricTestRunner.class)
public class Job3TabletDetailTest {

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
    public void aDevicesDetailOpensBesideTheRoomsAndControlsIt() throws Exception {
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        assertTrue(app.signIn(elan, 20000));
        assertTrue(app.current() instanceof ActivityMainTablet);

        // the bedroom's page: a long press on the blinds' tile opens their controls in the side panel
        assertTrue(app.until(() -> app.tile("Blinds") != null, 20000));
        app.longPress(app.tile("Blinds"));
        assertTrue(app.until(() -> AppDriver.findShown(app.current().findViewById(R.id.sidecontent), R.id.downBtn) != null, 20000));
        app.click(AppDriver.findShown(app.current().findViewById(R.id.sidecontent), R.id.downBtn));
        assertTrue(app.until(() -> elan.getState("10004").getBoolean("roll down"), 20000));

        // the side panel of one device after another, a few rounds: no loader's worker thread dies on the way
        List<String> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(String.valueOf(e.getCause() != null ? e.getCause() : e)));
        try {
            for (int round = 0; round < 3; round++) {
                for (String[] room : new String[][]{{"Bedroom", "Blinds"}, {"Hall", "Window detector"},
                        {"Living room", "Heating living room", "Radiator valve", "Wall lamp"}}) {
                    // the rooms' pages go by name: a swipe to the left turns to the next one
                    for (int i = 0; i < 4 && !room[0].equalsIgnoreCase(app.title()); i++) {
                        app.fling(app.current().findViewById(R.id.fragmentPager), room[0].compareToIgnoreCase(app.title()) > 0);
                    }
                    for (int i = 1; i < room.length; i++) {
                        String device = room[i];
                        assertTrue(device, app.until(() -> app.tile(device) != null, 20000));
                        app.longPress(app.tile(device));
                        app.run(500);
                    }
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), died);
    }
}
