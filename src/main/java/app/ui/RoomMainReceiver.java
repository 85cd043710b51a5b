/*
 * On every broadcast it receives, asks the ActivityRoomMain given at construction to refresh its
 * battery status; the intent is ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityRoomMain;

/**
 * BroadcastReceiver for updating the battery bar of the room activity.
 */
public class RoomMainReceiver extends BroadcastReceiver {
    public final ActivityRoomMain activity;

    public RoomMainReceiver(ActivityRoomMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All the work is delegated to the activity; the receiver holds no state besides that
        // reference.
        activity.updateBatteryStatus();
    }
}
