package app.scene.ui;

import android.view.View;

public class ItemCheckToggleListener implements View.OnClickListener {
    public final DeviceActionsFragment.ActionListAdapter adapter;
    public final int position;

    public ItemCheckToggleListener(DeviceActionsFragment.ActionListAdapter actionlistadapter, int i) {
        adapter = actionlistadapter;
        position = i;
    }

    @Override
    public void onClick(View view) {
        DeviceActionsFragment.getDevice(adapter.fragment).selectedItems
                .put(position, !DeviceActionsFragment.getDevice(adapter.fragment).selectedItems.get(position));
        DeviceActionsFragment.getActionAdapter(adapter.fragment).notifyDataSetChanged();
    }
}
