/*
 * Handles a click on a device's enable checkbox in the cool area device list. It stores the new
 * state in the view's DeviceSelection. If the adapter's limit for heating or cooling devices would
 * be exceeded, it rolls the change back and shows a warning. Otherwise it ties the dependent
 * checkbox to the enable checkbox.
 */
package app.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

public class CoolAreaCheckToggle implements View.OnClickListener {
    public final ActivityCoolArea.DeviceAdapter adapter;
    public final CheckBox enabledBox;
    public final CheckBox dependentBox;

    public CoolAreaCheckToggle(ActivityCoolArea.DeviceAdapter adapter, CheckBox checkBox, CheckBox source) {
        this.adapter = adapter;
        this.enabledBox = checkBox;
        this.dependentBox = source;
    }

    @Override
    public void onClick(View v) {
        ActivityCoolArea.DeviceSelection select = (ActivityCoolArea.DeviceSelection) v.getTag();
        select.selected = enabledBox.isChecked();

        // The selected flag is already updated when checkWithinLimit runs. On failure, both the
        // box and the flag are cleared and the dependent box is left as it was.
        if (!ActivityCoolArea.DeviceAdapter.checkWithinLimit(adapter, select.heating)) {
            enabledBox.setChecked(false);
            select.selected = false;
            // The heating flag of the selection picks which of the two limit messages is shown.
            Toast.makeText(adapter.activity, select.heating ? R.string.max_heat_cool_area_heat_device_error : R.string.max_heat_cool_area_cool_device_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The dependent box can be used only while the device is enabled. Unchecking the device
        // also unchecks the dependent box, so it never stays checked for an unselected device.
        dependentBox.setEnabled(enabledBox.isChecked());
        if (dependentBox.isChecked() && !enabledBox.isChecked()) {
            dependentBox.setChecked(false);
        }
    }
}
