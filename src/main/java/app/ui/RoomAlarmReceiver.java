/*
 * Updates the alarm banner of the room main screen when an alarm broadcast arrives. It follows the
 * same steps as the advanced settings alarm receiver. The difference is that each entry in the
 * semicolon-separated alarmsOn list is either a plain server id, looked up as a device, or a
 * colon-joined pair whose first two parts go to ChannelEvents.findChannel. The labels found are
 * joined after "ALARM!", and the mute preference decides whether the bar shows.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.database.ChannelEvents;
import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceChannel2;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.common.Application;

public class RoomAlarmReceiver extends BroadcastReceiver {
    public final ActivityRoomMain main;

    public RoomAlarmReceiver(ActivityRoomMain main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int ald = Preferences.INSTANCE.readInteger(main.getString(R.string.numberOfDetectorsActive));
        String alarmsOn = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));
        if (ald > 0) {
            // An empty list or a lone ";" keeps the current text, though visibility is still set
            // below.
            if (!TextUtils.isEmpty(alarmsOn) && !alarmsOn.equals(";")) {
                String[] ids = alarmsOn.split(";");
                String temp = "";
                for (String id : ids) {
                    // For example, "12;34:2" gives one device lookup for "12" and one channel
                    // lookup with "34" and "2".
                    if(!id.contains(":")) {
                        Device device = DeviceTable.getByServerId(id);
                        if (device != null) {
                            temp += device.label + ", ";
                        }
                    } else {
                        String[] splittedId = id.split(":");
                        // Guards entries such as "34:", where split drops the empty trailing part
                        // and leaves one element; for "1:2:3", only the first two parts are used.
                        if(splittedId.length > 1) {
                            DeviceChannel2 eventChannel = ChannelEvents.findChannel(splittedId[0], splittedId[1]);
                            if(eventChannel != null) {
                                temp += eventChannel.label + ", ";
                            }
                        }
                    }
                }
                // Removes the final ", " left by the loop; if nothing matched, the text becomes
                // "ALARM! " alone.
                if (temp.length() > 2) {
                    temp = temp.substring(0, temp.length() - 2);
                }
                ActivityRoomMain.getAlarmText(main).setText("ALARM! " + temp);
            }
            if (Preferences.INSTANCE.readBoolean(main.getString(R.string.muteAlarmAndVibrator))) {
                ActivityRoomMain.getAlarmBar(main).setVisibility(View.GONE);
            } else {
                ActivityRoomMain.getAlarmBar(main).setVisibility(View.VISIBLE);
            }
        } else {
            // With no active detectors, the text is reset even if alarmsOn still holds ids.
            ActivityRoomMain.getAlarmText(main).setText("ALARM!");
            ActivityRoomMain.getAlarmBar(main).setVisibility(View.GONE);
        }
    }
}
