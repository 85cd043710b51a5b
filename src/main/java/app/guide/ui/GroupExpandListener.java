package app.guide.ui;

import android.widget.ExpandableListView;

/**
 * Implements OnGroupExpandListener to close other expanded group if user opens this one
 * @see android.widget.ExpandableListView.OnGroupExpandListener
 */
public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    public final WidgetListFragment outer;

    public GroupExpandListener(WidgetListFragment that) {
        this.outer = that ;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (outer.expandedGroup != -1
                && groupPosition != outer.expandedGroup) {
            outer.widgetList.collapseGroup(outer.expandedGroup);
        }
        this.outer.expandedGroup = groupPosition;
    }
}
