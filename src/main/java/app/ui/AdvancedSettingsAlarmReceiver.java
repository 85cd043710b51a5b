/*
 * Updates the alarm banner of the advanced settings screen whenever an alarm broadcast arrives.
 * The active-detector count and the semicolon-separated list of alarming server ids are read from
 * Preferences. While detectors are active, the ids become device labels through DeviceTable and
 * are shown after "ALARM!", and the mute preference decides whether the bar shows. With no active
 * detectors, the text is reset and the bar hidden.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.database.DeviceTable;
import app.device.Device;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.common.Application;

public class AdvancedSettingsAlarmReceiver extends BroadcastReceiver {
    public final ActivityAdvancedSettings settings;

    public AdvancedSettingsAlarmReceiver(ActivityAdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A count of zero or below takes the else branch, whatever alarmsOn holds.
        int ald = Preferences.INSTANCE.readInteger(settings.getString(R.string.numberOfDetectorsActive));
        String alarmsOn = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));
        if (ald > 0) {
            // An empty list or a lone ";" leaves the previous text in place, though the visibility
            // check below still runs.
            if (!TextUtils.isEmpty(alarmsOn) && !alarmsOn.equals(";")) {
                String[] ids = alarmsOn.split(";");
                String temp = "";
                for (String id : ids) {
                    // Ids with no matching device are skipped and add nothing to the text.
                    Device device = DeviceTable.getByServerId(id);
                    if(device != null) {
                        temp += device.label + ", ";
                    }
                }
                // Drops the trailing ", ", so "Door, Window, " becomes "Door, Window"; if no id
                // matched, temp stays empty and the text reads just "ALARM! ".
                if (temp.length() > 2) {
                    temp = temp.substring(0, temp.length() - 2);
                }
                ActivityAdvancedSettings.getAlarmText(settings).setText("ALARM! " + temp);
            }
            if (Preferences.INSTANCE.readBoolean(settings.getString(R.string.muteAlarmAndVibrator))) {
                ActivityAdvancedSettings.getAlarmBar(settings).setVisibility(View.GONE);
            } else {
                ActivityAdvancedSettings.getAlarmBar(settings).setVisibility(View.VISIBLE);
            }
        } else {

            ActivityAdvancedSettings.getAlarmText(settings).setText("ALARM!");

            ActivityAdvancedSettings.getAlarmBar(settings).setVisibility(View.GONE);
        }
    }
}
