/*
 * Updates the main screen's alarm banner when its broadcast arrives, from two stored preferences:
 * the count of active detectors and a semicolon-separated list of alarming detectors. Each list
 * entry is turned into a label through the device table or the channel events. The labels are
 * joined into the banner text, and a mute preference decides whether the bar is shown.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;

import app.database.ChannelEvents;
import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceChannel2;
import app.util.Preferences;

public class AlarmStatusReceiver3 extends BroadcastReceiver {
private final ActivityMain activity;

  public AlarmStatusReceiver3(ActivityMain activity) {
    super();
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    final int alarmDetectorCount = Preferences.INSTANCE.readInteger(activity.getString(R.string.numberOfDetectorsActive));
    final String data = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));

    // A count of zero or less resets the text to plain "ALARM!" and hides the bar, whatever the
    // stored list holds.
    if (alarmDetectorCount > 0)
    {
      if ((!TextUtils.isEmpty(data)) && (!data.equals(";")))
      {
        // An entry without a colon is used as a device server id; an entry with a colon is split
        // and its two parts are looked up as a channel. Entries that resolve to nothing are
        // skipped.
        final String[] detectors = data.split(";");
        String logAlarmDetectors = "";
        for (String s : detectors) {
          if (!s.contains(":"))
          {
            final Device d = DeviceTable.getByServerId(s);
            if (d != null) {
              logAlarmDetectors = logAlarmDetectors + d.label + ", ";
            }
          }
          else
          {
            final String[] detector = s.split(":");
            if (detector.length > 0)
            {
              final DeviceChannel2 ch = ChannelEvents.getChannel(detector[0], detector[1]);
              if (ch != null) {
                logAlarmDetectors = logAlarmDetectors + ch.label + ", ";
              }
            }
          }
        }
        // Drops the trailing separator, so "Door, Window, " becomes "Door, Window"; with no labels
        // found, the text stays "ALARM! ".
        if (logAlarmDetectors.length() > 2) {
          logAlarmDetectors = logAlarmDetectors.substring(0, logAlarmDetectors.length() - 2);
        }
        ActivityMain.getAlarmText(activity).setText("ALARM! " + logAlarmDetectors);
      }
      // Visibility 8 hides the bar and 0 shows it, so a muted alarm keeps its text but not the
      // bar.
      if (Preferences.INSTANCE.readBoolean(activity.getString(R.string.muteAlarmAndVibrator))) {
        ActivityMain.getAlarmBar(activity).setVisibility(8);
      } else {
        ActivityMain.getAlarmBar(activity).setVisibility(0);
      }
    } else {
      ActivityMain.getAlarmText(activity).setText("ALARM!");
      ActivityMain.getAlarmBar(activity).setVisibility(8);
    }
  }
}
