/*
 * Pages through every room from RoomTable followed by every channel from CameraStore, each page a
 * FragDevices built from a string key. Both lists are read once in the constructor, so later table
 * changes are seen only by a new adapter.
 */
package app.picker;

import app.database.CameraStore;
import app.database.RoomTable;
import app.device.ChannelInfo;
import app.device.Room;
import cz.dratemex.ihcmarf.activity.FragDevices;

import java.util.List;

public class DevicePagerAdapter2 extends android.support.v4.app.FragmentStatePagerAdapter {

    public List<Room> items;
    public List<ChannelInfo> extraItems;

    public DevicePagerAdapter2(android.support.v4.app.FragmentManager fragmentManager) {
        super(fragmentManager);
        this.items = RoomTable.getAll();
        this.extraItems = CameraStore.getAll();
    }

    @Override
    public int a() {
        return this.items.size() + this.extraItems.size();
    }

    @Override
    public android.support.v4.app.Fragment b(int position) {
        // Positions below the room count map to rooms, and the rest are shifted down by that
        // count. With 3 rooms and 2 channels, a() is 5 and position 4 becomes channel index 1,
        // keyed "label:unit".
        if(position < this.items.size()) {
            new FragDevices();
            return FragDevices.newInstance((this.items.get(position)).key);
        } else {
            position -= this.items.size();
            ChannelInfo channel = this.extraItems.get(position);
            new FragDevices();
            return FragDevices.newInstance(channel.label+":"+channel.unit);
        }
    }
}
