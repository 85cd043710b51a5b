/*
 * Hides the add button of the heat settings screen whenever any group of its expandable list
 * collapses.
 */
package app.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

public class HeatSettingGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final ActivityHeatSetting activity;

    public HeatSettingGroupCollapseListener(final ActivityHeatSetting act){
        activity = act;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // INVISIBLE keeps the space the button takes up, so the layout does not shift when it
        // hides or shows.
        activity.findViewById(R.id.add).setVisibility(View.INVISIBLE);
    }
}
