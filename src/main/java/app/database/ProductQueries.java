/*
 * Reads product rows from the DeviceTable URI into LocationItem objects and forwards favourite
 * changes to DeviceTable. createProductLoader asks for the same columns that fromCursor reads.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;

import android.support.v4.content.CursorLoader;

import app.device.Device;
import app.device.LocationItem;

public class ProductQueries {
	
	public static LocationItem fromCursor(Cursor cursor) {
		LocationItem item = new LocationItem();
		item.name = cursor.getString(cursor.getColumnIndex("name"));
		// The icon is looked up from the type column's label.
		item.icon = Device.DeviceIcon.fromLabel(cursor.getString(cursor.getColumnIndex("type")));
		item.productType = cursor.getString(cursor.getColumnIndex("product_type"));
		item.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		return item;
	}

	public static void setFavourite(long id, boolean value) {
		DeviceTable.setFavourite(id, value);
	}

	/**
	 * Only entries whose value is true are forwarded, so false entries never clear a favourite
	 * here. Keys are int row ids widened to long.
	 */
	public static void setFavourites(SparseBooleanArray items) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (items.valueAt(i))
				DeviceTable.setFavourite(items.keyAt(i), items.valueAt(i));
		}
	}
	
	/**
	 * Filters on favourite equal to 1 or 0 and sorts by name ascending.
	 */
	public static CursorLoader createProductLoader(Context context, boolean favourites) {
		return new CursorLoader(context, DeviceTable.contentUri,
                new String[] { "name", "product_type", "type", "favourite", "_id" },
				"favourite=" + (favourites ? "1" : "0"), null,
				"name ASC");
	}

}
