package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Prenasi zadany nazev do upravovaneho rozvrhu
 */
public class ScheduleNameWatcher implements TextWatcher {
    public final ActivityTempSchedule activity;

    public ScheduleNameWatcher(ActivityTempSchedule act) {
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ActivityTempSchedule.getSchedule(activity).title = s.toString();
    }
}
