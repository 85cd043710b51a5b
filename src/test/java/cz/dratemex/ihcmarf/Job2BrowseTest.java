package cz.dratemex.ihcmarf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.device.Room;
import app.ui.RoomsFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.view.RoomView;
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
public class Job2BrowseTest {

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
    public void roomsPagesDevicesAndLiveStates() throws Exception {
        assertTrue(app.signIn(elan, 20000));

        // the rooms page lists the eLAN's rooms
        List<String> labels = new ArrayList<>();
        for (Room room : roomView().rooms) {
            labels.add(room.label);
        }
        assertTrue(labels.toString(), labels.containsAll(List.of("Living room", "Bedroom", "Hall", "Garage")));
        assertEquals("ROOMS", app.title());

        // the header arrows page to the scenes and back
        app.click(R.id.nextRight);
        assertEquals("SCENES", app.title());
        waitFor(() -> app.texts().contains("Evening"));
        app.click(R.id.nextLeft);
        assertEquals("ROOMS", app.title());

        // a tap on a room shows its devices
        openRoom("Living room");
        assertTrue(app.runUntil(ActivityRoomMain.class, 10000));
        waitFor(() -> app.texts().containsAll(List.of("Ceiling light", "Wall lamp", "LED strip", "Radiator valve", "Heating living room")));
        assertEquals("21", tileText("Radiator valve", R.id.deviceText));

        // a state the eLAN pushes over its websocket shows on the room's tile
        elan.report("10005", "temperature", 23.5);
        waitFor(() -> "23".equals(tileText("Radiator valve", R.id.deviceText)));
        assertEquals(",5", tileText("Radiator valve", R.id.deviceTextDec));
    }

    private RoomView roomView() {
        ActivityMain main = (ActivityMain) app.current();
        for (Object page : ActivityMain.getPagerAdapter(main).menuItems) {
            if (page instanceof RoomsFragment) {
                return ((RoomsFragment) page).roomView;
            }
        }
        throw new AssertionError("no rooms page");
    }

    /** Touches a room's circle on the rooms page, as a finger would, and lets the view draw. */
    private void openRoom(String label) {
        RoomView view = roomView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        int index = -1;
        for (int i = 0; i < view.rooms.size(); i++) {
            if (view.rooms.get(i).label.equals(label)) {
                index = i;
            }
        }
        RectF circle = view.hitRects.get(index);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, circle.centerX(), circle.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, circle.centerX(), circle.centerY(), 0));
        view.draw(canvas);
        app.run(500);
    }

    /** The text of a view inside the shown tile of the given device. */
    private String tileText(String device, int id) {
        View tile = app.tile(device);
        return tile == null ? null : ((TextView) tile.findViewById(id)).getText().toString();
    }

    private void waitFor(AppDriver.Check condition) {
        boolean holds = app.until(condition, 30000);
        assertTrue(app.texts().toString(), holds);
    }
}
