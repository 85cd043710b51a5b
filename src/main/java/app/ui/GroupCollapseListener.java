/*
 * Collapse listener for the fragment's expandable room list; collapsing any group switches the
 * fragment back to its view buttons.
 */
package app.ui;

import android.widget.ExpandableListView;

public class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final  RoomEditFragment fragment;


    public  GroupCollapseListener(RoomEditFragment field) {

        fragment = field;

    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        fragment.showViewButtons();
    }
}
