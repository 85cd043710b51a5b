package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cz.dratemex.ihcmarf.activity.ActivityIRControllerSettings;

public class IrDeviceNameWatcher implements TextWatcher {
    public final ActivityIRControllerSettings activity;

    public IrDeviceNameWatcher(ActivityIRControllerSettings activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // only the shown form edits the device: the form's reset from the list is no edit
        if (activity.viewSwitcher.getDisplayedChild() == 1) {
            ActivityIRControllerSettings.getDevice(activity).label = s.toString();
        }
    }
}
