package app.scene.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class NameWatcher implements TextWatcher {
    public final SceneSettingsFragment fragment;

    public NameWatcher(SceneSettingsFragment fragment) {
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
        fragment.scene.label = s.toString();
    }
}
