package cz.dratemex.ihcmarf;

import java.util.Collections;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job16GuideTest {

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
    public void theGuideAsksForAnElanThenLeadsThroughItsPagesToTheMainScreenOnce() {
        app.openElanForm();
        app.fillElanForm("Home", "127.0.0.1", String.valueOf(elan.getPort()), "admin", "elkoep");

        app.click(R.id.fragmentContent, R.id.rightButton);
        assertEquals(app.current().getString(R.string.pleaseSelectElan), app.lastToast());

        // selects the eLAN, downloads its configuration and goes through the pages with the guide's own Next
        app.finishGuide();
        assertTrue(app.runUntil(ActivityMain.class, 10000));
        app.run(6000);
        // the last page's delayed start of the main screen is the only one
        assertEquals(1, Collections.frequency(app.launched, ActivityMain.class));
    }
}
