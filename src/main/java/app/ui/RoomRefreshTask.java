/*
 * Runnable that makes the Room tagged on the view the fragment's selected room and sends a JSON
 * request for it through CloudRequestManager, with the target fragment receiving the callbacks.
 */
package app.ui;

import android.view.View;

import app.device.Room;
import app.network.CloudRequestManager;

public class RoomRefreshTask implements Runnable{
    public final  RoomEditFragment fragment;

    public final  View view;

    public final RoomEditFragment target;

    public RoomRefreshTask(RoomEditFragment editFragment, View view, RoomEditFragment context) {
        this.fragment = editFragment;
        this.view = view;
        this.target = context;
    }

    @Override
    public void run() {
        fragment.selectedRoom = (Room)view.getTag();
        String url = "http://" + fragment.selectedRoom.houseId + "/api/rooms/" + fragment.selectedRoom.key;
        // the target fragment handles both the response and the error
        CloudRequestManager.INSTANCE.sendJsonRequest(3, null, url, target, target, null);

    }
}
