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
        app.tile("Blinds").performLongClick();
        assertTrue(app.until(() -> AppDriver.findShown(app.current().findViewById(R.id.sidecontent), R.id.downBtn) != null, 20000));
        app.click(AppDriver.findShown(app.current().findViewById(R.id.sidecontent), R.id.downBtn));
        assertTrue(app.until(() -> elan.getState("10004").getBoolean("roll down"), 20000));
    }
}
