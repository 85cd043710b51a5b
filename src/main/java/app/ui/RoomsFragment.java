package app.ui;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.view.RoomView;

import app.database.ElanDao;
import app.device.ChannelInfo;
import app.device.Device2;
import app.device.Room;

import java.util.ArrayList;

/**
 * Main-screen page with the rooms; a tap on a room opens its pages in ActivityRoomMain.
 */
public class RoomsFragment extends Fragment implements RoomView.RoomClickListener {

    public RoomView roomView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(h());
        roomView = new RoomView(h(), null);
        roomView.setOnRoomClickListener(this);
        scrollView.addView(roomView);
        return scrollView;
    }

    @Override
    public void onRoomClicked(Room room) {
        openRoom(room.label, room.key);
    }

    @Override
    public void onCloudRoomClicked(ChannelInfo room) {
        openRoom(room.label + ":" + room.unit, null);
    }

    public final void openRoom(String name, String id) {
        // addresses of the eLANs that are not reachable now
        ArrayList<String> disconnected = new ArrayList<>();
        for (Device2 elan : ElanDao.getCloudSelected()) {
            if (!elan.connected) {
                disconnected.add(elan.ip + ":" + elan.port);
            }
        }
        a(new Intent(h(), ActivityRoomMain.class)
                .putExtra("actualRoom", name)
                .putExtra("actualRoomId", id)
                .putStringArrayListExtra("disconnected", disconnected));
    }
}
