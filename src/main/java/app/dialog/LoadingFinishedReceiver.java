package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Po dokonceni nacitani dat ze serveru ukonci upravu zdroje
 */
public class LoadingFinishedReceiver extends BroadcastReceiver {
    public final ActivityHeatSource activity;

    public LoadingFinishedReceiver(ActivityHeatSource act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finishWithDialog();
    }
}
