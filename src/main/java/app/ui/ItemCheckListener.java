/*
 * Click handler for one child row of the room edit list that flips the row's check box and keeps
 * the fragment's selected-items list in step with it. The row's item is looked up on every click
 * from the rooms list by group position and from that room's children by child position. Devices
 * are added and removed as objects; scenes are added as objects but removed by matching id.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

import app.device.Device;
import app.device.Scene;

public class ItemCheckListener implements View.OnClickListener {

    public final RoomEditFragment.RoomListAdapter m_Obj;
    public final CheckedTextView m_CheckBox;
    /**
     * Both positions are fixed at construction, so they must still match the fragment's lists when
     * the row is clicked.
     */
    public final int m_GroupPosition;
    public final int m_ChildPosition;

    public ItemCheckListener(RoomEditFragment.RoomListAdapter o, CheckedTextView box, int
            groupPosition, int childPosition) {
        m_Obj = o;
        m_CheckBox = box;
        m_GroupPosition = groupPosition;
        m_ChildPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        // The box is flipped first, so the checks below read the new state: checked means add,
        // unchecked means remove.
        m_CheckBox.setChecked(!m_CheckBox.isChecked());
        if (RoomEditFragment.getRoomChildren(m_Obj.fragment).get(RoomEditFragment.getRooms(m_Obj.fragment).get
                (m_GroupPosition)).get(m_ChildPosition) instanceof Device) {
            if (m_CheckBox.isChecked()) {
                RoomEditFragment.getSelectedItems(m_Obj.fragment).add(RoomEditFragment.getRoomChildren(m_Obj.fragment).get
                        (RoomEditFragment.getRooms(m_Obj.fragment).get(m_GroupPosition)).get(m_ChildPosition));
            } else {
                RoomEditFragment.getSelectedItems(m_Obj.fragment).remove(RoomEditFragment.getRoomChildren(m_Obj.fragment).get
                        (RoomEditFragment.getRooms(m_Obj.fragment).get(m_GroupPosition)).get(m_ChildPosition));
            }
        }

        // A separate if rather than else; an item that is neither a Device nor a Scene only has
        // its box flipped.
        if (RoomEditFragment.getRoomChildren(m_Obj.fragment).get(RoomEditFragment.getRooms(m_Obj.fragment).get(m_GroupPosition)).get(m_ChildPosition) instanceof Scene) {
                if (!m_CheckBox.isChecked()) {
                    // scenes are matched by id, so remove the selected entry by its index
                    int x = 0;
                    // x counts every visited entry, scene or not, so q ends as the list index;
                    // e.g. selected [device, sceneA, sceneB], unchecking sceneB's row gives q = 2.
                    int q = 0;
                    boolean c = false;
                    for (Object o : RoomEditFragment.getSelectedItems(m_Obj.fragment)) {
                        if (o instanceof Scene) {
                            // Ids are compared ignoring case, and the break means only the first
                            // matching entry is removed.
                            if (((Scene) o).id.equalsIgnoreCase(((Scene) RoomEditFragment.getRoomChildren(m_Obj.fragment).get(RoomEditFragment.getRooms(m_Obj.fragment).get(m_GroupPosition)).get(m_ChildPosition)).id)) {
                                q = x;
                                c = true;
                                break;
                            }
                        }
                        x++;
                    }
                    // If no selected scene has this id, the list is left unchanged.
                    if (c) {
                        RoomEditFragment.getSelectedItems(m_Obj.fragment).remove(q);
                    }

                    Log.i("test", "dawdawdawdawdaw");
                } else {
                    RoomEditFragment.getSelectedItems(m_Obj.fragment).add(RoomEditFragment.getRoomChildren(m_Obj.fragment).get(RoomEditFragment.getRooms(m_Obj.fragment).get(m_GroupPosition)).get(m_ChildPosition));
                }
            }
        }
}
