/*
 * Saves UsageRecord objects into an energy price table behind a content provider and rebuilds them
 * from its rows. saveEnergyPrice writes each field under a fixed column name, and fromCursor reads
 * it back from that same column, so the two mappings must change together. Label arrays pass
 * through EnergyDeviceTable.serialize and deserialize, and jsonData is stored as JSON text.
 * utilityType is stored as its ordinal, which is also what the type queries filter on. The three
 * read methods share fromCursor and return empty results when the provider gives no cursor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.device.UsageRecord;
import app.device.UtilityData;

public class EnergyPriceTable implements BaseColumns {
	
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/energy_prices");

	/**
	 * Removes every row in the table.
	 */
	public static void deleteAll() {
		Application.getAppContentResolver().delete(contentUri, null, null);
	}
	
	/**
	 * Fields are stored under column names that differ from their own, for example energy in
	 * "price", cost in "t1" and average in "defaultPrice"; fromCursor reverses exactly this
	 * mapping.
	 */
	public static void saveEnergyPrice(UsageRecord usageRecord) {
		ContentValues values = new ContentValues();
		
		values.put("fromTime", usageRecord.startTime);
		values.put("toTime", usageRecord.endTime);
		values.put("energy_type", usageRecord.utilityType.ordinal());
		values.put("price", usageRecord.energy);
		values.put("t1", usageRecord.cost);
		values.put("t2", usageRecord.peakEnergy);
		values.put("t3", usageRecord.offPeakEnergy);
		values.put("t4", usageRecord.peakCost);
		values.put("cold_price", usageRecord.offPeakCost);
		values.put("hot_price", usageRecord.minimum);
		values.put("gas_price", usageRecord.maximum);
		values.put("defaultPrice", usageRecord.average);

		// Null fields are left out, so an update keeps the stored column value for them.
		if (usageRecord.jsonData != null)
			values.put("pricesArray", usageRecord.jsonData.toString());

		if (usageRecord.labels != null)
			values.put("idDevices", EnergyDeviceTable.serialize(usageRecord.labels));

		if (usageRecord.dayLabels != null)
			values.put("idDevicesT1", EnergyDeviceTable.serialize(usageRecord.dayLabels));

		if (usageRecord.monthLabels != null)
			values.put("idDevicesT2", EnergyDeviceTable.serialize(usageRecord.monthLabels));

		if (usageRecord.yearLabels != null)
			values.put("idDevicesT3", EnergyDeviceTable.serialize(usageRecord.yearLabels));

		if (usageRecord.hourLabels != null)
			values.put("idDevicesT4", EnergyDeviceTable.serialize(usageRecord.hourLabels));

		// Updates the row with the record's id only if a query finds it and the id is
		// non-negative; otherwise it inserts, and the provider assigns the row id.
		if (existsById(usageRecord) && usageRecord.id >= 0) {
			Application.getAppContentResolver().update(contentUri, values, _ID + " =" + usageRecord.id, null);
		}else{
			Application.getAppContentResolver().insert(contentUri, values);
		}

	}

	/**
	 * Looks up each column by name, so column order does not matter, but the cursor must include
	 * every column read here; the queries in this class request all of them.
	 */
	public static UsageRecord fromCursor(Cursor cursor) {
		UsageRecord record = new UsageRecord();
		record.id = cursor.getLong(cursor.getColumnIndex(_ID));
		record.startTime = cursor.getLong(cursor.getColumnIndex("fromTime"));
		record.endTime = cursor.getLong(cursor.getColumnIndex("toTime"));
		// Turns the stored ordinal back into the enum, so the order of UtilityType constants has
		// to stay fixed.
		record.utilityType = UtilityData.UtilityType.values()[cursor.getInt(cursor.getColumnIndex("energy_type"))];
		record.energy = cursor.getDouble(cursor.getColumnIndex("price"));
		record.cost = cursor.getDouble(cursor.getColumnIndex("t1"));
		record.peakEnergy = cursor.getDouble(cursor.getColumnIndex("t2"));
		record.offPeakEnergy = cursor.getDouble(cursor.getColumnIndex("t3"));
		record.peakCost = cursor.getDouble(cursor.getColumnIndex("t4"));
		record.average = cursor.getDouble(cursor.getColumnIndex("defaultPrice"));
		record.offPeakCost = cursor.getDouble(cursor.getColumnIndex("cold_price"));
		record.minimum = cursor.getDouble(cursor.getColumnIndex("hot_price"));
		record.maximum = cursor.getDouble(cursor.getColumnIndex("gas_price"));
		record.average = cursor.getDouble(cursor.getColumnIndex("defaultPrice"));
		// The deserialized object is cast to String[], so a blob that holds any other type throws
		// ClassCastException.
		record.labels = (String[]) EnergyDeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("idDevices")));
		record.dayLabels = (String[]) EnergyDeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("idDevicesT1")));
		record.monthLabels = (String[]) EnergyDeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("idDevicesT2")));
		record.yearLabels = (String[]) EnergyDeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("idDevicesT3")));
		record.hourLabels = (String[]) EnergyDeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("idDevicesT4")));

		// A null pricesArray gives an empty JSONArray. Malformed JSON is only logged, and jsonData
		// keeps whatever value UsageRecord gives it.
		try {
			String pricesArray = cursor.getString(cursor.getColumnIndex("pricesArray"));
			record.jsonData = pricesArray != null ? new JSONArray(pricesArray) : new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return record;
	}

	public static List<UsageRecord> getAllByType(UtilityData.UtilityType utilityType) {
		List<UsageRecord> list = new ArrayList<UsageRecord>();
		// The filter is built by string concatenation from the ordinal, e.g. "energy_type =2", and
		// the null projection returns every column fromCursor needs.
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, "energy_type =" + utilityType.ordinal(), null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(EnergyPriceTable.fromCursor(cursor));
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns true only when the query finds a row whose _ID equals the record's id.
	 */
	public static boolean existsById(UsageRecord usageRecord) {
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, _ID +" =" + usageRecord.id, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}

		return false;
	}
	
	public static List<UsageRecord> getAllEnergyPrices() {
		List<UsageRecord> list = new ArrayList<UsageRecord>();
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(EnergyPriceTable.fromCursor(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first matching row in the provider's order, or null if there is none; the
	 * finally block closes the cursor even if fromCursor throws.
	 */
	public static UsageRecord getFirstByType(UtilityData.UtilityType utilityType) {
		UsageRecord returnRecord = null;
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, "energy_type =" + utilityType.ordinal(), null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					returnRecord = EnergyPriceTable.fromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return returnRecord;
	}
	
}
