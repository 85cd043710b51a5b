/*
 * On a click, toggles one device row's checkbox and keeps its UtilityData in step. Checking
 * enables the target and gives it the fragment's current type; unchecking disables it and sets the
 * type to null.
 */
package app.picker;

import android.view.View;
import android.widget.CheckBox;

import app.device.UtilityData;

public class CheckBoxClickListener implements View.OnClickListener {


    public final EnergyDevicePickerFragment.EnergyDeviceAdapter listener;


    public final CheckBox checkBox;
    public final UtilityData target;

    public CheckBoxClickListener(EnergyDevicePickerFragment.EnergyDeviceAdapter listener, CheckBox checkBox, UtilityData target) {
        this.listener = listener;
        this.checkBox = checkBox;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            target.enabled = true;
            // The type is read from the fragment at click time, not when this listener was built.
            target.type = EnergyDevicePickerFragment.getType(listener.fragment);
        } else {
            checkBox.setChecked(false);
            target.enabled = false;
            target.type = null;
        }
    }

}
