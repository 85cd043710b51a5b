package app.dialog;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Zavre dialog a vrati se do nastaveni vytapeni
 */
public class FinishRunnable implements Runnable {
    public final ActivityHeatSource activity;

    public FinishRunnable(ActivityHeatSource act) {
        activity = act;
    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        activity.startActivity(new Intent(activity.activity, ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
