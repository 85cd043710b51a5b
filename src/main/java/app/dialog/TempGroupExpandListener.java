package app.dialog;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Pri rozbaleni skupiny sbali predchozi rozbalenou skupinu
 */
public class TempGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityTempSchedule activity;

    public TempGroupExpandListener(ActivityTempSchedule act) {
        activity = act;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (ActivityTempSchedule.getSelectedMode(activity) != -1 && groupPosition != ActivityTempSchedule.getSelectedMode(activity))
            ActivityTempSchedule.getModeList(activity).collapseGroup(ActivityTempSchedule.getSelectedMode(activity));
        ActivityTempSchedule.setSelectedMode(activity, groupPosition);
    }
}
