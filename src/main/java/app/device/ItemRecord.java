/*
 * Scene subclass holding a key, row id and latitude/longitude pair read from a JSON array, or left
 * empty.
 */
package app.device;

import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemRecord extends Scene implements BaseColumns
{
	public double longitude;
	public double latitude;
	public String title;
	public String key;
	public long rowId;
	
	public ItemRecord(JSONArray array, String title, long sceneId) throws JSONException
	{
		this.sceneId = sceneId;
		rowId = sceneId;
		this.key = title;
		// A null array is allowed: coordinates keep their default 0.0 while ids and key are
		// already set.
		if (array == null) return;
		
		latitude = array.getDouble(0);
		longitude = array.getDouble(1);
	}
	
	public ItemRecord()
	{
		
	}
}
