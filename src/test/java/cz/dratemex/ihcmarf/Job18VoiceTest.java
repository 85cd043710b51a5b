package cz.dratemex.ihcmarf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.RoomsFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.view.RoomView;
import cz.dratemex.ihcmarf.voice.VoicePopUp;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 18: with voice control on, a room's screen listens, and recognised phrases switch devices. */
@RunWith(RobolectricTestRunner.class)
public class Job18VoiceTest {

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
    public void recognisedPhrasesSwitchDevices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(app.signIn(elan, 10000));

        // voice control is switched on in Advanced settings, whose entry then shows it on
        app.click(R.id.sideMenuBtn);
        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 10000));
        app.clickItem(R.id.settingsList, context.getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 10000));
        String voice = context.getString(R.string.voice_control) + ": ";
        app.clickItem(R.id.settingsList, voice + context.getString(R.string.off));
        ListView settings = app.current().findViewById(R.id.settingsList);
        assertTrue(AppDriver.position(settings, (voice + context.getString(R.string.on)).toLowerCase()) >= 0);
        app.current().onBackPressed();
        app.run(300);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 10000));

        // a room opened from the main screen starts the voice pop-up, a service the system can find
        tapFirstRoom();
        assertTrue(app.runUntil(ActivityRoomMain.class, 10000));
        app.run(500);
        assertNotNull(context.getPackageManager().resolveService(new Intent(context, VoicePopUp.class), 0));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);

        assertFalse(api.state("10001").getBoolean("on"));
        assertEquals(0, api.state("10002").getInt("brightness"));

        // a one-word phrase is shown and sends nothing
        say(recognizer, "ceiling");
        assertEquals("ceiling", app.lastToast());
        app.run(2000);
        assertFalse(api.state("10001").getBoolean("on"));

        // two phrases switch the ceiling light and the wall lamp on
        say(recognizer, "on ceiling");
        assertTrue(app.until(() -> api.state("10001").optBoolean("on"), 30000));
        say(recognizer, "on lamp");
        assertTrue(app.until(() -> api.state("10002").optInt("brightness") == 100, 30000));
    }

    /** The user taps the overlay's microphone and speaks; the recognizer hears the phrase. */
    private void say(SpeechRecognizer recognizer, String phrase) {
        View button = voiceButton();
        assertTrue(button.isShown() && button.getWidth() > 1 && button.getHeight() > 1);
        app.tap(button);
        app.run(300);
        assertNotNull(Shadows.shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        ArrayList<String> heard = new ArrayList<>(List.of(phrase));
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        Shadows.shadowOf(recognizer).triggerOnResults(results);
        app.run(300);
    }

    /** The voice pop-up's button, the window it adds over the screens. */
    private static View voiceButton() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window instanceof ImageView) {
                return window;
            }
        }
        return null;
    }

    private void tapFirstRoom() {
        RoomsFragment rooms = (RoomsFragment) ActivityMain.getPagerAdapter((ActivityMain) app.current()).menuItems.get(0);
        RoomView view = rooms.roomView;
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1000, Math.max(1, view.getMeasuredHeight()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 4000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        RectF first = (RectF) ((List<?>) view.hitRects).get(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, first.centerX(), first.centerY(), 0));
        // the view draws again after the tap, which opens the room
        view.draw(canvas);
        app.run(300);
    }
}
