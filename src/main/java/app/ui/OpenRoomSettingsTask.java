/*
 * Runnable that stops the SessionManager session and then hands the fragment a CLEAR_TOP intent
 * for ActivityRoomSettings, built from the fragment's activity.
 */
package app.ui;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityRoomSettings;

public class OpenRoomSettingsTask implements Runnable {
    public final  RoomEditFragment fragment;


    public  OpenRoomSettingsTask(RoomEditFragment field) {

        fragment = field;

    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        fragment.a(new Intent(fragment.activity, ActivityRoomSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
