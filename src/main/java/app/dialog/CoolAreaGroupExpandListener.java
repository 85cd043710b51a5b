package app.dialog;

import android.widget.ExpandableListView;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Pri rozbaleni skupiny sbali predchozi rozbalenou skupinu
 */
public class CoolAreaGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityCoolArea coolArea;

    public CoolAreaGroupExpandListener(ActivityCoolArea act) {
        coolArea = act;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (ActivityCoolArea.getSelectedIndex(coolArea) != -1 && groupPosition != ActivityCoolArea.getSelectedIndex(coolArea))
            ActivityCoolArea.getAreaList(coolArea).collapseGroup(ActivityCoolArea.getSelectedIndex(coolArea));
        ActivityCoolArea.setSelectedIndex(coolArea, groupPosition);
    }
}
