/*
 * Runnable that starts RequestService with a stateRoom request for the room id given at
 * construction, so the request can be deferred by posting it.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.network.RequestService;

public class RoomStateRequestRunnable implements Runnable {
    public final ActivityRoomMain main;
    public final String roomId;
    public RoomStateRequestRunnable(ActivityRoomMain amr, String id) {
        main = amr;
        roomId = id;
    }
    @Override
    public void run() {
        main.startService(new Intent(main, RequestService.class).putExtra("requestType", RequestService.RequestType.stateRoom).putExtra("roomId", roomId));
    }
}
