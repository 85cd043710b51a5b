/*
 * Device subclass holding a name, id and latitude/longitude pair read from a JSON array, or left
 * empty.
 */
package app.device;

import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationItem extends Device implements BaseColumns
{
	public double longitude;
	public double latitude;
	public String name;
	public String label2;
	public long rowId;
	
	public LocationItem(JSONArray array, String name, long address) throws JSONException
	{
		deviceId = address;
		this.name = name;
		// A null array is allowed: coordinates stay at 0.0 while deviceId and name are already
		// stored.
		if (array == null) return;
		
		latitude = array.getDouble(0);
		longitude = array.getDouble(1);
	}
	
	public LocationItem()
	{
		
	}
}
