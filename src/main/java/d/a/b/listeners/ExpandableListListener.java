/*
 * Callbacks for three ExpandableListView events: a group collapsing, a group expanding and a child
 * being clicked.
 */
package d.a.b.listeners;

import android.widget.ExpandableListView;

public interface ExpandableListListener
{
    void onGroupCollapsed(int groupPosition);
    void onChildClicked(int groupPosition, int childPosition, ExpandableListView parent);
    void onGroupExpanded(int groupPosition);
}
