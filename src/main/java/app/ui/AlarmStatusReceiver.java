/*
 * Refreshes the tablet activity's alarm banner each time the broadcast arrives. It reads the
 * active detector count, the stored alarm list and the mute flag from Preferences. Each entry of
 * the semicolon-separated alarm list resolves to a device label (plain id) or a channel label (id
 * with a colon), and the labels are joined into the banner text. The bar is shown only when
 * detectors are active and alarms are not muted; otherwise it is hidden.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.database.ChannelEvents;
import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceChannel2;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

public class AlarmStatusReceiver extends BroadcastReceiver {
   /**
    * Activity whose alarm text view and alarm bar this receiver rewrites on every broadcast.
    */
   public final  ActivityMainTablet tablet;

   public AlarmStatusReceiver(ActivityMainTablet tablet) {
      this.tablet = tablet;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // A count of zero or less takes the else branch, which resets the text to the bare prefix
      // and hides the bar.
      int detectorsActivated = Preferences.INSTANCE.readInteger(this.tablet.getString(R.string.numberOfDetectorsActive));
      String tmp = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));
      String tmpAlarmsOn;
      if(detectorsActivated > 0) {
         // An empty list or a lone separator leaves the previous banner text untouched; only the
         // bar visibility below is updated.
         if(!TextUtils.isEmpty(tmp) && !tmp.equals(";")) {
            String[] alarms = tmp.split(";");
            tmpAlarmsOn = "";
            String[] alarmList = alarms;
            int alarmCount = alarms.length;

            for(int index = 0; index < alarmCount; ++index) {
               String alarmId = alarmList[index];
               String alarmName;
               // Entries without a colon are device server ids; an id with no matching device adds
               // nothing to the text.
               if(!alarmId.contains(":")) {
                  Device device = DeviceTable.getByServerId(alarmId);
                  if(device != null) {
                     alarmName = device.label;
                     tmpAlarmsOn = tmpAlarmsOn + alarmName + ", ";
                  }
               } else {
                  // Example: "12:3" splits into "12" and "3", which become the two lookup
                  // arguments of ChannelEvents.getChannel.
                  String[] idParts = alarmId.split(":");
                  if(idParts.length > 0) {
                     DeviceChannel2 channel = ChannelEvents.getChannel(idParts[0], idParts[1]);
                     if(channel != null) {
                        alarmName = channel.label;
                        tmpAlarmsOn = tmpAlarmsOn + alarmName + ", ";
                     }
                  }
               }
            }

            // Strips the trailing ", " left by the loop, e.g. "Door, Window, " becomes "Door,
            // Window"; if nothing resolved the text stays empty and the banner reads just "ALARM!
            // ".
            if(tmpAlarmsOn.length() > 2) {
               tmpAlarmsOn = tmpAlarmsOn.substring(0, tmpAlarmsOn.length() - 2);
            }

            ActivityMainTablet.getAlarmText(this.tablet).setText("ALARM! " + tmpAlarmsOn);
         }

         // 8 and 0 are View.GONE and View.VISIBLE; muting hides the bar but keeps the text just
         // written.
         if(Preferences.INSTANCE.readBoolean(this.tablet.getString(R.string.muteAlarmAndVibrator))) {
            ActivityMainTablet.getAlarmBar(this.tablet).setVisibility(8);
         } else {
            ActivityMainTablet.getAlarmBar(this.tablet).setVisibility(0);
         }
      } else {
         ActivityMainTablet.getAlarmText(this.tablet).setText("ALARM!");
         ActivityMainTablet.getAlarmBar(this.tablet).setVisibility(8);
      }

   }
}
