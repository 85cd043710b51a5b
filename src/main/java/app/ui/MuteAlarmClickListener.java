/*
 * Toggles the mute option, saves it under the R.string.muteAlarmAndVibrator key and acts on it at
 * once. Muting stops the running alarm, and unmuting has Application update the detector alarm.
 */
package app.ui;

import android.view.View;
import android.widget.CheckedTextView;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

public class MuteAlarmClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settings;
    public final CheckedTextView checkBox;

    public MuteAlarmClickListener(ActivityOthersSettings settings, CheckedTextView checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
        // AlarmStatusReceiver2 reads this same key and hides the alarm bar while it is true.
        Preferences.INSTANCE.writeBoolean(settings.getString(R.string.muteAlarmAndVibrator),checkBox.isChecked());
        if(checkBox.isChecked()){
            Application.stopAlarm();
        }else {
            Application.updateDetectorAlarm();
        }
    }
}
