/*
 * Broadcast receiver that ends the room edit fragment's activity: unless the fragment is already
 * finishing it stops the SessionManager session first, then calls finishActivity in either case.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public final  RoomEditFragment fragment;


    public  NetworkChangeReceiver(RoomEditFragment field) {

        fragment = field;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!fragment.finishing) {
            SessionManager.INSTANCE.stopSession();
            fragment.finishActivity();
        } else {
            fragment.finishActivity();
        }
    }
}
