/*
 * Click handler that flips a scene action's heating/cooling mode between 1 and 2 inside a
 * DeviceDialog. Before flipping a positive mode, it checks that the dialog's device has both
 * heating and cooling devices, using state flags for cloud devices and the device lists for
 * others, and shows a toast and stops if either is missing. After flipping, it updates the mode
 * switch and the temperature labels for the view and reapplies the seek bar's progress.
 */
package app.scene.ui;

import android.view.View;
import android.widget.Toast;

import app.device.HeatingSchedule;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeToggleListener implements View.OnClickListener{

    public final DeviceDialog fragment;
    public final SceneSettingsFragment.ActionValue state;
    public final View view;
    public final HeatingSchedule target;
    public final CircularSeekBar seekBar;

    public ModeToggleListener(final DeviceDialog formActivity, final SceneSettingsFragment.ActionValue state, final View view, final HeatingSchedule target, final CircularSeekBar seekbar) {

        this.fragment = formActivity;
        this.state = state;
        this.view = view;
        this.target = target;
        this.seekBar = seekbar;
    }

    @Override
    public void onClick(View v) {

        // Values that are not an Integer are ignored entirely.
        if( state.value instanceof Integer ) {

            // Zero or negative modes skip the checks and, being neither 1 nor 2, are not flipped
            // either.
            if( ((Integer)state.value)>0 ) {

                if (DeviceDialog.getDevice(fragment).cloud){

                    // both states must be known before the devices can be checked
                    if (DeviceDialog.getDevice(fragment).findStateByName("heating")!=null && DeviceDialog.getDevice(fragment).findStateByName("cooling")!=null){
                        if (!DeviceDialog.getDevice(fragment).findStateByName("heating").flag) {
                            Toast.makeText(fragment.h(), fragment.a(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!DeviceDialog.getDevice(fragment).findStateByName("cooling").flag) {
                            Toast.makeText(fragment.h(), fragment.a(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }else {
                    // Devices without cloud support are judged by the text of their lists, where
                    // exactly "[]" counts as having no devices.
                    if (DeviceDialog.getDevice(fragment).heatingDevices.equals("[]")){
                        Toast.makeText(fragment.h(), fragment.a(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (DeviceDialog.getDevice(fragment).coolingDevices.equals("[]")){
                        Toast.makeText(fragment.h(), fragment.a(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

            }

            if( (Integer)state.value==1 ) {
                state.value = 2;
                DeviceDialog.setHeatCoolModeOnOf(fragment, view, (Integer)state.value);
                DeviceDialog.setTemperatureLabelsOf(fragment, view, (Integer)state.value, target, DeviceDialog.getTimedRunning(fragment));
                // Setting the progress to its current value makes the bar apply it again after the
                // mode change.
                seekBar.setProgress( seekBar.getmProgress() );
            } else if( (Integer)state.value==2 ) {
                state.value = 1;
                DeviceDialog.setHeatCoolModeOnOf(fragment, view, (Integer)state.value);
                DeviceDialog.setTemperatureLabelsOf(fragment, view, (Integer)state.value, target, DeviceDialog.getTimedRunning(fragment));
                seekBar.setProgress( seekBar.getmProgress() );
            }
        }

    }
}
