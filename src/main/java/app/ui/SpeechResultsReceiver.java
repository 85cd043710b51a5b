/*
 * Forwards the list of recognised phrases, read from the results_recognition string-array extra,
 * to the room main activity's handleVoiceCommand each time the broadcast arrives.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityRoomMain;

public class SpeechResultsReceiver extends BroadcastReceiver {
    public final ActivityRoomMain main;

    public SpeechResultsReceiver(ActivityRoomMain main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        main.handleVoiceCommand(intent.getExtras().getStringArrayList("results_recognition"));
    }
}
