package app.energy.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.Preferences;

public class CurrencyTextWatcher implements TextWatcher {

    public final EnergySettingsFragment fragment;

    public CurrencyTextWatcher(EnergySettingsFragment fragment) {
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
        Preferences.INSTANCE.writeString("currency", s.toString());
    }
}
