package cz.dratemex.ihcmarf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.device.Room;
import cz.dratemex.ihcmarf.view.RoomView;
import cz.dratemex.ihc_mairf_cloud.R;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
        for (Room room : app.roomView().rooms) {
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

        // a tap on a room shows its devices; the rooms page redrawn after the tap opens it no second time
        RoomView rooms = app.roomView();
        app.openRoom("Living room");
        Activity room = app.current();
        rooms.draw(new Canvas(Bitmap.createBitmap(rooms.getWidth(), rooms.getHeight(), Bitmap.Config.ARGB_8888)));
        app.run(500);
        assertSame(room, app.current());
        waitFor(() -> app.texts().containsAll(List.of("Ceiling light", "Wall lamp", "LED strip", "Radiator valve", "Heating living room")));
        assertEquals("21", tileText("Radiator valve", R.id.deviceText));

        // a state the eLAN pushes over its websocket shows on the room's tile
        elan.report("10005", "temperature", 23.5);
        waitFor(() -> "23".equals(tileText("Radiator valve", R.id.deviceText)));
        assertEquals(",5", tileText("Radiator valve", R.id.deviceTextDec));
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
