/*
 * Click handler that flips the selected flag stored for one list position in the device's
 * selectedItems map, then makes the fragment's action adapter redraw the list.
 */
package app.scene.ui;

import android.view.View;

public class ItemCheckToggleListener implements View.OnClickListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final int position;

    public ItemCheckToggleListener(SceneAddFragment.ActionListAdapter actionlistadapter, int i) {
        adapter = actionlistadapter;
        position = i;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is built, so the listener must be rebuilt if
        // rows move.
        SceneAddFragment.getDevice(adapter.fragment).selectedItems
                .put(position, !SceneAddFragment.getDevice(adapter.fragment).selectedItems.get(position));
        // Without this notify the list keeps showing the old check state.
        SceneAddFragment.getActionAdapter(adapter.fragment).notifyDataSetChanged();
    }
}
