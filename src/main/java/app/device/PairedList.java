/*
 * Loads rooms from a cursor, applies to each room the readings of every device state whose
 * deviceId equals its roomId, then groups rooms in order into pairs, the last possibly single.
 * Rooms with id 0 skip the state lookup and collectIds but are still paired. currentPair is the
 * open pair that addItem fills next, so items must be added in display order.
 */
package app.device;

import android.database.Cursor;

import app.database.DeviceTable;
import app.database.RoomTable;

import java.util.ArrayList;
import java.util.List;

public class PairedList extends ArrayList<Pair>
{
	public List<Room> items;
	public Pair currentPair;

	public PairedList(Cursor cursor)
	{
		items = RoomTable.listFromCursor(cursor);

		List<Long> addresses = new ArrayList<>();
		for (Room room : items)
			if (room.roomId != 0)
				addresses.add(room.roomId);

		List<Device> resultList = DeviceTable.getStatesByIds(addresses.toArray(new Long[addresses.size()]));

		for (Room item : items)
		{
			if (item.roomId != 0) bindMatches(item, resultList);
			addItem(item);
		}
	}

	public void bindMatches(Room row, List<Device> states)
	{
		for (Device s : states)
			if (s.deviceId == row.roomId)
				row.applyReadings(s.stateArray);
	}

	public List<Room> getItems()
	{
		return items;
	}

	public List<Long> collectIds()
	{
		List<Long> addresses = new ArrayList<>();
		for (Pair pair : this)
		{
			if (pair.first.roomId != 0) addresses.add(pair.first.roomId);
			if (pair.second == null) continue;
			if (pair.second.roomId != 0) addresses.add(pair.second.roomId);
		}
		return addresses;
	}

	public final void addItem(Room item)
	{
		if (size() == 0)
		{
			currentPair = new Pair(item, null);
			add(currentPair);
		}
		else
		{
			// Example: rooms A, B, C give pairs (A, B) and then (C, null).
			if (currentPair.second == null)
			{
				currentPair.setSecond(item);
			}
			else
			{
				currentPair = new Pair(item, null);
				add(currentPair);
			}
		}
	}
}
