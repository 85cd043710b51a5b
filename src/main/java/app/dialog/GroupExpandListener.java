package app.dialog;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Pri rozbaleni skupiny sbali ostatni skupiny
 */
public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityHeatSource activity;

    public GroupExpandListener(ActivityHeatSource act) {
        activity = act;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
            if (i != groupPosition)
                activity.sourceList.collapseGroup(i);
        }
    }
}
