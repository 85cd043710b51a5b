/*
 * Forwards group expand and collapse events from an expandable list to the action adapter of a
 * SceneAddFragment: expanding a group starts a drag and collapsing ends it.
 */
package app.scene.ui;

import android.widget.ExpandableListView;

import d.a.b.listeners.ExpandableListListener;

public class ActionDragListener implements ExpandableListListener {
    public final SceneAddFragment fragment;

    public ActionDragListener(SceneAddFragment sceneAddFragment) {
        fragment = sceneAddFragment;
    }

    @Override
    public void onChildClicked(int i, int i1, ExpandableListView expandableListView) {

    }

    @Override
    public void onGroupCollapsed(int i) {
        SceneAddFragment.getActionAdapter(fragment).endDrag(i);
    }

    @Override
    public void onGroupExpanded(int i) {
        // The list's group index goes to the adapter unchanged.
        SceneAddFragment.getActionAdapter(fragment).startDrag(i);
    }
}
