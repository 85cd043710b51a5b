package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;
import app.util.Preferences;

public class SipUsername2nWatcher implements TextWatcher {
    public final ActivitySipPreferences activity;

    public SipUsername2nWatcher(ActivitySipPreferences activity) {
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
        ActivitySipPreferences.setSipUsername2n(activity, s.toString());
        Preferences.INSTANCE.writeString(activity.getString(R.string.sipUsername2nKey), ActivitySipPreferences.getSipUsername2n(activity));
    }
}
