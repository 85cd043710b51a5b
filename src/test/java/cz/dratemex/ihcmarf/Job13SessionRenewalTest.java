package cz.dratemex.ihcmarf;

import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/** An eLAN's 401 with error code 3 (its session ran out, e.g. after a restart) makes the app sign in again. */
@RunWith(RobolectricTestRunner.class)
public class Job13SessionRenewalTest {

    private StandInElan elan;

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void aSessionThatRanOutIsRenewed() throws Exception {
        Device2 home = new Device2();
        home.label = "Home";
        home.ip = "127.0.0.1";
        home.port = elan.getPort();
        home.hardwareVersion = "admin";
        home.firmwareVersion = "elkoep";
        home.visible = true;
        ElanDao.save(home);
        ElanDao.updateSelected(home);

        byte[] answer = "{\"error\":{\"code\":3,\"message\":\"unauthorized\"}}".getBytes(StandardCharsets.ISO_8859_1);
        CloudRequestManager.INSTANCE.onErrorResponse(new VolleyError(new NetworkResponse(401, answer, Collections.emptyMap(), false)));

        long end = System.currentTimeMillis() + 20000;
        while (TextUtils.isEmpty(ElanDao.getByIp("127.0.0.1").rawState) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(ElanDao.getByIp("127.0.0.1").rawState.startsWith("AuthAPI="));
    }
}
