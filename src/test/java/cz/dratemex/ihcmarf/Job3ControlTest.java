package cz.dratemex.ihcmarf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;
import elan.StandInElan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job3ControlTest {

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
    public void eachKindOfControlReachesTheElan() throws Exception {
        assertTrue(app.signIn(elan, 20000));

        app.openRoom("Living room");
        waitFor(() -> app.tile("Ceiling light") != null && app.tile("Heating living room") != null);
        // on/off, dimmer and RGB: a tap on the tile
        app.click(app.tile("Ceiling light"));
        waitFor(() -> state("10001").getBoolean("on"));
        app.click(app.tile("Wall lamp"));
        waitFor(() -> state("10002").getInt("brightness") == 100);
        app.click(app.tile("LED strip"));
        waitFor(() -> state("10003").getInt("brightness") == 255);
        // heating valve: its screen, the settings page, a higher open-window sensitivity
        app.click(app.tile("Radiator valve"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        app.click(R.id.controlBoxRight);
        waitFor(() -> "1".equals(shownText(R.id.sensValue)));
        app.click(R.id.sensPlus);
        waitFor(() -> state("10005").getInt("open window sensitivity") == 2);
        back();
        // thermostat: its screen, the minimum mode
        app.click(app.tile("Heating living room"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        waitFor(() -> "21,0".equals(shownText(R.id.tempValue)));
        app.click(R.id.title_minimum);
        waitFor(() -> state("10007").getInt("mode") == 1);
        // its correction arc, free again once the mode is set: a touch at +1 (12 of 20) dragged to +2 (14) sends +2
        CircularSeekBar arc = (CircularSeekBar) app.shown(R.id.temp);
        waitFor(() -> arc.touchEnabled);
        touchArc(arc, 12, 14);
        waitFor(() -> state("10007").getDouble("correction") == 2);
        back();
        back();

        // blinds: a tap on the tile rolls them up
        app.openRoom("Bedroom");
        waitFor(() -> app.tile("Blinds") != null);
        app.click(app.tile("Blinds"));
        waitFor(() -> state("10004").getBoolean("roll up"));
        back();

        // detector: its screen disarms it
        app.openRoom("Hall");
        waitFor(() -> app.tile("Window detector") != null);
        app.longPress(app.tile("Window detector"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        tap(app.shown(R.id.alarmUnlockTouch));
        waitFor(() -> state("10008").getBoolean("disarm"));
        back();
        // its battery as the eLAN reports it, once the room's state requests are done: low shows the room's battery bar
        app.run(3000);
        View bar = app.current().findViewById(R.id.baterryStatusBar);
        assertFalse(bar.isShown());
        for (boolean low : new boolean[]{true, false, true}) {
            elan.report("10008", "battery", !low);
            assertTrue(runWithoutPause(() -> bar.isShown() == low, 5000));
        }
        back();

        app.openRoom("Garage");
        waitFor(() -> app.tile("Workbench light") != null);
        // safe-on switch and the switch with a thermometer: a tap on the tile
        app.click(app.tile("Compressor socket"));
        waitFor(() -> state("10024").getBoolean("on"));
        app.click(app.tile("Garage heater"));
        waitFor(() -> state("10025").getBoolean("on"));

        // white light: its screen refuses the automat for a device in no schedule, then turns on and to white
        app.longPress(app.tile("Workbench light"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        app.click(R.id.automat);
        assertEquals("Add a device to the schedule", app.lastToast());
        assertFalse(state("10021").getBoolean("automat"));
        app.click(R.id.onOff);
        waitFor(() -> state("10021").getInt("brightness") == 255);
        app.click(R.id.whiteColor);
        waitFor(() -> state("10021").getInt("white balance") == 10);
        back();

        // gate: its screen opens it, and shows the direction the eLAN reports
        app.click(app.tile("Garage gate"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        app.click(R.id.open);
        waitFor(() -> state("10022").getInt("position") == 1);
        assertEquals("up", state("10022").getString("direction"));
        String up = app.current().getString(R.string.gateDirectionUp);
        waitFor(() -> shownText(R.id.stateDirection).startsWith(up));
        back();

        // climate unit: its own screen; power, temperature, mode and fan
        app.longPress(app.tile("Ventilation unit"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        waitFor(() -> "22\u00b0C".equals(shownText(R.id.climmHeatSet)));
        app.click(R.id.turnOnOff);
        waitFor(() -> state("10023").getBoolean("on"));
        waitFor(() -> "ON".equals(shownText(R.id.statusDevice)));
        app.click(R.id.heatClimmUp);
        waitFor(() -> state("10023").getDouble("set temperature") == 23);
        app.click(R.id.climModeClimmBtn);
        waitFor(() -> state("10023").getInt("mode") == 2);
        app.click(R.id.climSettHighBtn);
        waitFor(() -> state("10023").getInt("speed fan") == 3);
        back();

        // timed on/off: the time is kept, the switch follows
        app.longPress(app.tile("Stair light"));
        assertTrue(app.runUntil(ActivityActionDevices.class, 10000));
        ((NumberPicker) app.current().findViewById(R.id.numberPickerTimedOn)).setSeconds(30);
        app.click(R.id.setTimedOn);
        waitFor(() -> state("10026").getInt("delayed on: set time") == 30 && state("10026").getBoolean("on"));
        ((NumberPicker) app.current().findViewById(R.id.numberPickerTimedOff)).setSeconds(120);
        app.click(R.id.setTimedOff);
        waitFor(() -> state("10026").getInt("delayed off: set time") == 120 && !state("10026").getBoolean("on"));
        back();
    }

    private JSONObject state(String device) {
        try {
            return elan.getState(device);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the current screen with the back key. */
    private void back() {
        app.current().onBackPressed();
        app.run(500);
    }

    private String shownText(int id) {
        View view = app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A finger put down on the view and lifted at the same place. */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        app.run(200);
    }

    /** A finger put down on the arc where the progress is the first, dragged along it to the second and lifted there. */
    private void touchArc(CircularSeekBar bar, int from, int to) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, arcX(bar, from), arcY(bar, from), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, arcX(bar, to), arcY(bar, to), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, arcX(bar, to), arcY(bar, to), 0));
        app.run(200);
    }

    private static float arcX(CircularSeekBar bar, int progress) {
        return (float) (bar.centerX + bar.radius * Math.cos(arcAngle(bar, progress)));
    }

    private static float arcY(CircularSeekBar bar, int progress) {
        return (float) (bar.centerY + bar.radius * Math.sin(arcAngle(bar, progress)));
    }

    /** The angle, in radians, at which the arc shows the given progress. */
    private static double arcAngle(CircularSeekBar bar, int progress) {
        return Math.toRadians(bar.startAngle + bar.arcRotation + bar.sweepAngle * (double) progress / bar.mMax);
    }

    /** Runs the main looper without a pause, so that the screen takes a broadcast as soon as it comes, until the condition holds. */
    private static boolean runWithoutPause(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private void waitFor(AppDriver.Check condition) {
        boolean holds = app.until(condition, 30000);
        assertTrue(app.current().getClass().getSimpleName() + " " + app.texts(), holds);
    }
}
