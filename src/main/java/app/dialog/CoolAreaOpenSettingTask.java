/*
 * Stops the current session and returns to the heat settings screen. Because of
 * FLAG_ACTIVITY_CLEAR_TOP, if ActivityHeatSetting is already in the task, it comes to the front
 * and the activities above it are finished.
 */
package app.dialog;

import android.content.Intent;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.util.SessionManager;

public class CoolAreaOpenSettingTask implements Runnable {
    public final ActivityCoolArea coolArea;

    public CoolAreaOpenSettingTask(ActivityCoolArea act){
        coolArea = act;
    }
    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        coolArea.startActivity(new Intent(ActivityCoolArea.getActivity(coolArea), ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
