package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;
import app.util.Preferences;

public class SipPasswordWatcher implements TextWatcher {
    public final ActivitySipPreferences activity;

    public SipPasswordWatcher(ActivitySipPreferences activity) {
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
        ActivitySipPreferences.setSipPassword(activity, s.toString());
        Preferences.INSTANCE.writeString(activity.getString(R.string.sipPasswordkey), ActivitySipPreferences.getSipPassword(activity));
    }
}
