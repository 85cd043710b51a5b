package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class AddressWatcher implements TextWatcher {
    public final DeviceAddFragment fragment;

    public AddressWatcher(DeviceAddFragment fragment) {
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
        fragment.address = s.toString();
    }
}
