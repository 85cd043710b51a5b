/*
 * On an OK click, sets the fragment's multi-select flag to true, then cancels the same dialog the
 * negative button cancels.
 */
package app.picker;

import android.view.View;

/**
 * Handle OK click.
 */
public class PositiveClickListener2 implements View.OnClickListener {

    public final EnergyDevicePickerFragment dialog;

    public PositiveClickListener2(EnergyDevicePickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EnergyDevicePickerFragment.setMultiSelect(dialog, true);
        EnergyDevicePickerFragment.getDialog(dialog).cancel();
    }

}
