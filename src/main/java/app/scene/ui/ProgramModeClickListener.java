/*
 * Click handler for the program mode in a device dialog, which first checks that a holiday
 * schedule exists. For a local device this means a secondary schedule other than null or "0". For
 * a cloud device with a program_conf state, it means a JSON "holiday" array with at least one
 * entry. If the check fails, a short toast is shown and the seek bar is set to control state
 * (true, false). Otherwise the mode view is set to mode 0, the level is reset to progress 10, and
 * the thermostat state becomes 2 with the seek bar in state (false, true).
 */
package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramModeClickListener implements View.OnClickListener {
    public final DeviceDialog host;
    public final CircularSeekBar seekBar;
    public final View view;
    public final Drawable icon;
    public final SceneSettingsFragment.ActionValue modeValue;
    public final SceneSettingsFragment.ActionValue levelValue;
    public final SceneSettingsFragment.ActionValue modeState;

    public ProgramModeClickListener(DeviceDialog dialog, CircularSeekBar bar, View modeView, Drawable drawable, SceneSettingsFragment.ActionValue value3, SceneSettingsFragment.ActionValue value4, SceneSettingsFragment.ActionValue value5) {
        host = dialog;
        seekBar = bar;
        view = modeView;
        icon = drawable;
        modeValue = value3;
        levelValue = value4;
        modeState = value5;
    }

    @Override
    public void onClick(View view) {
        // For a local device, "0" counts as no secondary schedule, the same as null.
        if (!DeviceDialog.getDevice(host).cloud && (DeviceDialog.getDevice(host).secondarySchedule == null
                || DeviceDialog.getDevice(host).secondarySchedule.equals("0"))) {
            Toast.makeText(host.h(), host.a(R.string.heat_cool_area_no_holiday_schedule),
                    Toast.LENGTH_SHORT).show();
            seekBar.setControlState(true, false);
        } else if (DeviceDialog.getDevice(host).cloud && DeviceDialog.getDevice(host).findStateByName("program_conf") != null) {

            // the holiday program needs at least one holiday entry
            boolean safe = true;
            try {
                // Any parse failure is caught below and counts as no schedule: malformed JSON, a
                // missing "holiday" key or a non-array value. A present but empty array, as in
                // {"holiday":[]}, gives length 0 and also fails the check.
                String programConf = DeviceDialog.getDevice(host).findStateByName("program_conf").value;
                JSONArray holidayArray = (new JSONObject(programConf)).getJSONArray("holiday");
                if (holidayArray.length() <= 0) {
                    safe = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                safe = false;
            }
            if (!safe) {
                Toast.makeText(host.h(), host.a(R.string.heat_cool_area_no_holiday_schedule),
                        Toast.LENGTH_SHORT).show();
                seekBar.setControlState(true, false);
            } else {
                DeviceDialog.bindTopeniImagesOf(host, this.view);
                DeviceDialog.setModeColorOf(host, this.view, 0, icon, seekBar);
                modeValue.value = 0;
                levelValue.value = 0.0D;
                seekBar.setProgress((int) ((Double) levelValue.value * 2.0) + 10);
                DeviceDialog.setThermostatModeOf(host, this.view, 2);
                modeState.value = 2;
                seekBar.setControlState(false, true);
            }
        } else {
            // Reached by cloud devices without a program_conf state and by local devices with a
            // real secondary schedule; it applies the same switch as the valid-holiday branch,
            // with no further check.
            DeviceDialog.bindTopeniImagesOf(host, this.view);
            DeviceDialog.setModeColorOf(host, this.view, 0, icon, seekBar);
            modeValue.value = 0;
            levelValue.value = 0.0D;
            seekBar.setProgress((int) ((Double) levelValue.value * 2.0) + 10);
            DeviceDialog.setThermostatModeOf(host, this.view, 2);
            modeState.value = 2;
            seekBar.setControlState(false, true);
        }
    }
}
