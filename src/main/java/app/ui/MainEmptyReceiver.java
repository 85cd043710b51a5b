/*
 * Broadcast receiver holding the main activity; its onReceive body is empty, so broadcasts it
 * receives have no effect.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;

public class MainEmptyReceiver extends android.content.BroadcastReceiver {
    public final ActivityMain main;
    public MainEmptyReceiver(ActivityMain m) {
        main = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
