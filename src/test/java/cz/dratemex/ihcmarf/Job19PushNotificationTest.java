package cz.dratemex.ihcmarf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import cz.dratemex.ihcmarf.firebase.FirebaseMessageService;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job19PushNotificationTest {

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
    public void pushMessageIsShownWithItsTitleAndBody() throws Exception {
        assertTrue(app.signIn(elan, 20000));

        // Firebase starts the app's messaging service and hands it the message on a worker thread
        final FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        final RemoteMessage message = new RemoteMessage("1234567890", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Alarm", "Front door opened"));
        Thread firebase = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(message);
            }
        });
        firebase.start();
        firebase.join(20000);
        app.run(200);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Alarm", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Front door opened", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
