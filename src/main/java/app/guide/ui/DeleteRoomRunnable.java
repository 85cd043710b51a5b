/*
 * Deletes one room once the user confirms: it stores the Room tagged on the long-clicked row in
 * the fragment, builds that room's API URL and sends a DELETE whose result goes back to the
 * fragment.
 */
package app.guide.ui;

import android.view.View;

import com.android.volley.Request;

import app.device.Room;
import app.network.CloudRequestManager;

public class DeleteRoomRunnable implements Runnable {

    public final RoomsFragment outer;
    public final View view;
    public final RoomsFragment listener;

    public DeleteRoomRunnable(RoomsFragment that, View view, RoomsFragment listener) {
        this.outer = that;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        RoomsFragment.setRoom(this.outer, (Room) this.view.getTag());
        String url = "http://" + RoomsFragment.getRoom(outer).houseId + "/api/rooms/" + RoomsFragment.getRoom(this.outer).key;
        CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null, url, this.listener, this.listener, null);
    }
}
