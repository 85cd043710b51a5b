/*
 * Keeps at most one group of the settings list expanded: opening a group collapses the one
 * selected before, and the new position becomes the selected index.
 */
package app.widget;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;

public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener{

    public final ActivityWidgetSettings settings;

    public GroupExpandListener(ActivityWidgetSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupExpand(int groupPosition) {

        // -1 means no group is selected yet, so there is nothing to collapse.
        if(ActivityWidgetSettings.getSelectedGroupIndex(settings) != -1) {
            if (groupPosition != ActivityWidgetSettings.getSelectedGroupIndex(settings)) {
                ActivityWidgetSettings.getWidgetList(settings).collapseGroup(ActivityWidgetSettings.getSelectedGroupIndex(settings));
            }
        }

        // Stored even when the same group opens again.
        ActivityWidgetSettings.setSelectedGroupIndex(settings, groupPosition);

    }
}
