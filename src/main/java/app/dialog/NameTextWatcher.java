package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import app.device.schedule.ScheduleEditFragment;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Prenasi zadany nazev do upravovane oblasti, zdroje nebo casoveho planu
 */
public class NameTextWatcher implements TextWatcher {
    public final ActivityCoolArea coolArea;
    public final ActivityHeatSource heatSource;
    public final ScheduleEditFragment scheduleEdit;

    public NameTextWatcher(ActivityCoolArea act) {
        coolArea = act;
        heatSource = null;
        scheduleEdit = null;
    }

    public NameTextWatcher(ActivityHeatSource act) {
        coolArea = null;
        heatSource = act;
        scheduleEdit = null;
    }

    public NameTextWatcher(ScheduleEditFragment fragment) {
        coolArea = null;
        heatSource = null;
        scheduleEdit = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (coolArea != null) {
            ActivityCoolArea.getArea(coolArea).label = s.toString();
        } else if (heatSource != null) {
            heatSource.source.name = s.toString();
        } else {
            ScheduleEditFragment.getSchedule(scheduleEdit).label = s.toString();
        }
    }
}
