/*
 * Broadcast receiver for the device add fragment: on any broadcast it stops the SessionManager
 * session unless the fragment is already finishing, and calls finishAdding in both cases.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;

public class ServiceStateReceiver extends BroadcastReceiver {
    public final  DeviceAddFragment fragment;


    public  ServiceStateReceiver(DeviceAddFragment field) {

        fragment = field;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!fragment.finishing) {
            SessionManager.INSTANCE.stopSession();
            fragment.finishAdding();
        } else {
            fragment.finishAdding();
        }
    }
}
