package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Po dokonceni nacitani dat ze serveru ukonci upravu oblasti
 */
public class CoolAreaReceiver extends BroadcastReceiver {
    public final ActivityCoolArea coolArea;

    public CoolAreaReceiver(ActivityCoolArea act) {
        coolArea = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        coolArea.finishArea();
    }
}
