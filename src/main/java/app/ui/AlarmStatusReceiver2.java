/*
 * Refreshes the alarm banner on the settings screen each time its broadcast arrives. It reads the
 * active-detector count and a semicolon-separated list of server ids from Preferences, turns the
 * ids into device labels through DeviceTable, and writes them into the alarm text. The bar is
 * shown only when the count is above zero and the mute preference is off.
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
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.common.Application;

public class AlarmStatusReceiver2 extends BroadcastReceiver {

    public final ActivitySettings settings;

    public AlarmStatusReceiver2(ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A count of zero or less takes the reset branch at the end, whatever the id list holds.
        int numberOfDetectorsInAlarmMode = Preferences.INSTANCE.readInteger(settings.getString(R.string.numberOfDetectorsActive));
        String alarmedDetectors = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));
        if(numberOfDetectorsInAlarmMode > 0){
            // An empty string or a lone ";" means there are no ids, so the text keeps its previous
            // value while the bar visibility below is still updated.
            if(!TextUtils.isEmpty(alarmedDetectors) && !alarmedDetectors.equals(";")){
                String[] ids = alarmedDetectors.split(";");
                String toViewed = "";
                // Ids with no matching device are skipped. Example: "12;40;" splits to ["12","40"]
                // because split drops trailing empty strings, and labels Door and Hall build
                // "Door, Hall, ".
                for(String id : ids){
                    Device device = DeviceTable.getByServerId(id);
                    if(device != null){
                        toViewed+=device.label+", ";
                    }
                }
                // Trims the trailing ", ". Example: "Door, " has length 6 and becomes "Door". An
                // empty result has length 0 and is left as it is.
                if(toViewed.length() > 2){
                    toViewed = toViewed.substring(0,toViewed.length()-2);
                }
                ActivitySettings.getAlarmText(settings).setText("ALARM! " + toViewed);
            }
            if(Preferences.INSTANCE.readBoolean(settings.getString(R.string.muteAlarmAndVibrator))){
                ActivitySettings.getAlarmBar(settings).setVisibility(View.GONE);
            }else {
                ActivitySettings.getAlarmBar(settings).setVisibility(View.VISIBLE);
            }
        }else {
            ActivitySettings.getAlarmText(settings).setText("ALARM!");
            ActivitySettings.getAlarmBar(settings).setVisibility(View.GONE);
        }
    }
}
