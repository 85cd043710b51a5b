package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class DeviceNameWatcher implements TextWatcher {
    public final DeviceAddFragment fragment;

    public DeviceNameWatcher(DeviceAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.device.label = s.toString();
    }
}
