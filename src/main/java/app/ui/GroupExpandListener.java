/*
 * Expand listener for the fragment's room list. It collapses the previously expanded group,
 * records the new position, refills the fragment's selection with the devices placed in that room,
 * then shows the edit buttons.
 */
package app.ui;

import android.widget.ExpandableListView;

import app.database.DeviceTable;
import app.device.LocationItem;
import app.device.Room;

import java.util.List;

public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final  RoomEditFragment fragment;


    public  GroupExpandListener(RoomEditFragment field) {

        fragment = field;

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // -1 means no group has been expanded yet; re-expanding the same group skips the collapse.
        if (RoomEditFragment.getSelectedGroup(fragment) != -1 && groupPosition != RoomEditFragment.getSelectedGroup(fragment)) {
            fragment.roomList.collapseGroup(RoomEditFragment.getSelectedGroup(fragment));
            RoomEditFragment.getSelectedItems(fragment).clear();
        }
        fragment.selectedGroup = groupPosition;
        RoomEditFragment.getSelectedItems(fragment).clear();
        // A LocationItem belongs to the room when its name equals the room key at groupPosition;
        // each match adds the device found by its deviceNumber.
        for (LocationItem locations : (List<LocationItem>) fragment.devices) {
            if (locations.name.equals(((Room)RoomEditFragment.getRooms(fragment).get(groupPosition)).key))
                RoomEditFragment.getSelectedItems(fragment).add(DeviceTable.getByServerId(locations.deviceNumber));
        }
        fragment.showEditButtons();
    }
}
