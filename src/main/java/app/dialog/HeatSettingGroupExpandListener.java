/*
 * Lets only one group of the heat settings list stay expanded, by collapsing the group that was
 * open before, and tracks the open group on the activity.
 */
package app.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

/**
 * Pri rozbaleni skupiny sbali predchozi rozbalenou skupinu a zobrazi tlacitko pridani
 */
public class HeatSettingGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityHeatSetting activity;

    public HeatSettingGroupExpandListener(final ActivityHeatSetting act){
        activity = act;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // A value of -1 means no group has been expanded yet. Expanding the group that is already
        // recorded skips the collapse.
        if(ActivityHeatSetting.getSelectedGroup(activity) != -1 && groupPosition != ActivityHeatSetting.getSelectedGroup(activity))
            ActivityHeatSetting.getExpandableList(activity).collapseGroup(ActivityHeatSetting.getSelectedGroup(activity));
        // The new group is recorded after the collapse so that the next expand collapses this one.
        ActivityHeatSetting.setSelectedGroup(activity, groupPosition);
        // The button is shown last, so it stays visible even if collapsing the previous group has
        // just hidden it.
        activity.findViewById(R.id.add).setVisibility(View.VISIBLE);
    }
}
