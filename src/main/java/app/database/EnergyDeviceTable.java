/*
 * Stores UtilityData records as rows of an energy-devices table reached through the app's content
 * resolver, and reads them back. save and the update methods turn fields into ContentValues,
 * writing arrays and lists as Java-serialized blobs through serialize. The query methods open a
 * cursor with one shared column projection and pass each row to readDevice, which decodes every
 * blob, or to readDeviceWithValues, which decodes at most the lastValues and actualValues blobs.
 * Every write first calls existsByUniqueId to choose between insert and update, or to skip the
 * write. All methods are static and hold no state of their own.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.device.UtilityData;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Table columns do not follow the UtilityData field names: startDate is stored in uniqueId,
 * endDate in unitType, yearlyValues in lastValues, and so on. save, readDevice and
 * readDeviceWithValues must keep the same pairing, or a value comes back in the wrong field.
 */
public class EnergyDeviceTable implements BaseColumns {
	/**
	 * Every query, insert, update and delete in this class targets this one URI, and rows are
	 * picked out only by selection strings.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ DatabaseProvider.authority + "/energy_devices");

	/**
	 * Writes every field of the record as an upsert keyed on startDate in the uniqueId column.
	 * Blob fields go through serialize, so a null list or array is still stored as a non-null byte
	 * array, which deserialize turns back into null.
	 */
	public static void save(UtilityData utility) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("name", utility.unitName);
		contentValues
				.put("originalName", utility.periodLabel);
		contentValues.put("uniqueId",
				utility.startDate);

		contentValues.put("units",
				utility.meterNumber);
		contentValues.put("isUsed",
				utility.enabled);
		contentValues.put("unitType",
				utility.endDate);
		contentValues
				.put("divider", utility.multiplier);
		contentValues.put("offset", utility.offset);
		// rawHeader is already a byte array but still goes through serialize, so the column holds
		// an object stream wrapping it; readDevice undoes this with deserialize and a cast to
		// byte[].
		contentValues.put("offsetId",
				serialize(utility.rawHeader));
		contentValues.put("flag", utility.comment);

		contentValues.put("priority",
				utility.monthIndex);
		contentValues.put("indexMeasureUnit",
				utility.dayIndex);

		contentValues.put("dayValues",
				serialize(utility.dailyValues));
		contentValues.put("dayPreviousValues",
				serialize(utility.dailyTotals));
		contentValues.put("weekValues",
				serialize(utility.weeklyValues));
		contentValues.put("monthValues",
				serialize(utility.monthlyDailyValues));
		contentValues.put("yearValues",
				serialize(utility.monthlyValues));
		contentValues.put("hourValues",
				serialize(utility.hourlyValues));

		contentValues.put("lastValues",
				serialize(utility.yearlyValues));
		contentValues.put(
				"yesterdayOrTomorrowHoursValues",
				serialize((utility.hourlyCosts)));
		contentValues.put("dayPrices",
				serialize(utility.dailyCosts));
		contentValues.put("dayPreviousPrices",
				serialize(utility.dailyAverages));
		contentValues.put("weekPrices",
				serialize(utility.weeklyCosts));
		contentValues.put("monthPrices",
				serialize(utility.monthlyDailyCosts));
		contentValues.put("yearPrices",
				serialize(utility.monthlyCosts));
		contentValues.put("hourPrices",
				serialize(utility.hourlyPrevious));
		contentValues.put(
				"yesterdayOrTomorrowHoursPrices",
				serialize(utility.hourlyTarget));

		// hasData is stored in the repeatHistoryDownload column, which getRepeatHistoryDevices
		// filters on.
		contentValues.put("repeatHistoryDownload",
				utility.hasData);
		contentValues.put("actualValues",
				serialize(utility.yearlyCosts));

		// A rate of -1 or less counts as unset and leaves price out of the values, so an update
		// keeps the stored price; for example rate -1 writes nothing, while rate 0 writes 0.
		if (utility.rate > -1) {
			contentValues
					.put("price", utility.rate);
		}
		// The four nullable fields below follow the same rule: null leaves the column out, so an
		// update keeps its stored value and an insert does not supply it.
		if (utility.title != null) {
			contentValues.put("type", utility.title);
		}
		if (utility.description != null) {
			contentValues
					.put("tarif", utility.description);
		}
		if (utility.type != null) {
			contentValues.put("energyType",
					utility.type.getLabel());
		}
		if (utility.totalAmount != null) {
			contentValues.put("actualValue",
					utility.totalAmount);
		}
		// The existence check and the write are two separate resolver calls. The check matches
		// uniqueId with COLLATE NOCASE, while the update selection below uses the column's plain
		// equality.
		if (!existsByUniqueId(utility.startDate)) {
			Application.getAppContentResolver().insert(
					CONTENT_URI, contentValues);
		} else {
			// Updates every row whose uniqueId equals startDate, so duplicate rows all receive the
			// same values.
			Application.getAppContentResolver().update(
					CONTENT_URI,
					contentValues,
					"uniqueId =?",
					new String[] { String.valueOf(utility.startDate) });
		}
	}

	/**
	 * Returns every row decoded by readDevice, so all serialized series are loaded. Returns null,
	 * not an empty array, when the resolver gives no cursor.
	 */
	public static UtilityData[] getAll() {
		// The same 34-column projection is repeated in every query method. The readers look
		// columns up by name, and only price, type, tarif, energyType and actualValue are checked
		// for -1 first, so every other column must stay in each copy.
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			// The array is sized from getCount and filled at getPosition, so each row lands at its
			// cursor index; moveToNext starts before the first row, so index 0 is filled first.
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDevice(cursor);
				}
			} finally {
				// Closing in finally releases the cursor even when readDevice throws, for example
				// a ClassCastException from a blob holding an unexpected type.
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	// Leaves out the devices whose names end in the _LH/_LD/_LW/_LM/_LY suffixes
	private static final String MAIN_DEVICES_SELECTION = "name NOT LIKE '%\\_LH' ESCAPE '\\' AND name NOT LIKE '%\\_BLH' ESCAPE '\\' AND name NOT LIKE '%\\_2LH' ESCAPE '\\' AND "
			+ "name NOT LIKE '%\\_LD' ESCAPE '\\' AND name NOT LIKE '%\\_BLD' ESCAPE '\\' AND name NOT LIKE '%\\_2LD' ESCAPE '\\' AND "
			+ "name NOT LIKE '%\\_LW' ESCAPE '\\' AND name NOT LIKE '%\\_BLW' ESCAPE '\\' AND name NOT LIKE '%\\_2LW' ESCAPE '\\' AND "
			+ "name NOT LIKE '%\\_LM' ESCAPE '\\' AND name NOT LIKE '%\\_BLM' ESCAPE '\\' AND name NOT LIKE '%\\_2LM' ESCAPE '\\' AND "
			+ "name NOT LIKE '%\\_LY' ESCAPE '\\' AND name NOT LIKE '%\\_BLY' ESCAPE '\\' AND name NOT LIKE '%\\_2LY' ESCAPE '\\'";

	/**
	 * Works like getAll, but MAIN_DEVICES_SELECTION filters rows in SQL, dropping the B- and
	 * 2-prefixed variants such as _BLH and _2LH as well. The ESCAPE clause makes each
	 * backslash-escaped underscore literal, so METER_LH is dropped while METERXLH is kept.
	 */
	public static UtilityData[] getMainDevices() {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				MAIN_DEVICES_SELECTION, null, null);
		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Unlike the other list queries, this one starts from an empty array and returns it when no
	 * cursor comes back, so callers get a zero-length array instead of null.
	 */
	public static UtilityData[] getRepeatHistoryDevices() {
		UtilityData[] result = new UtilityData[0];
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		// Both flags are written as booleans through ContentValues and compared to 1 here, the
		// same test the readers apply with getInt(...) == 1.
		String selection = "isUsed=1"
				+ " AND repeatHistoryDownload=1";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, null, null);
		if (cursor != null) {
			result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Selects RFTM rows whose originalName ends in VALUE preceded by any one character, because
	 * the unescaped underscore in this LIKE pattern is a single-character wildcard; both A_VALUE
	 * and AXVALUE match.
	 */
	public static UtilityData[] getRftmValues() {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "type='RFTM'"
				+ " AND originalName LIKE '%_VALUE'";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, null, null);
		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			List<UtilityData> finalResult = new ArrayList<UtilityData>();
			try {
				while (cursor.moveToNext()) {
					UtilityData utility = readDevice(cursor);
					// Applies in Java the same fifteen suffix exclusions that
					// MAIN_DEVICES_SELECTION applies in SQL, using endsWith, which is
					// case-sensitive. For example unitName PUMP_2LD is dropped and PUMP_VALUE is
					// kept.
					if (!utility.unitName.endsWith("_LH")
							&& !utility.unitName.endsWith("_BLH")
							&& !utility.unitName.endsWith("_2LH")
							&& !utility.unitName.endsWith("_LD")
							&& !utility.unitName.endsWith("_BLD")
							&& !utility.unitName.endsWith("_2LD")
							&& !utility.unitName.endsWith("_LW")
							&& !utility.unitName.endsWith("_BLW")
							&& !utility.unitName.endsWith("_2LW")
							&& !utility.unitName.endsWith("_LM")
							&& !utility.unitName.endsWith("_BLM")
							&& !utility.unitName.endsWith("_2LM")
							&& !utility.unitName.endsWith("_LY")
							&& !utility.unitName.endsWith("_BLY")
							&& !utility.unitName.endsWith("_2LY")) {
						finalResult.add(utility);
					}
				}
			} finally {
				cursor.close();
			}
			// Copies only the kept rows, so the returned length can be smaller than the cursor's
			// row count.
			result = new UtilityData[finalResult.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = finalResult.get(i);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Returns only rows whose isUsed flag is 1, fully decoded by readDevice; null when no cursor
	 * comes back.
	 */
	public static UtilityData[] getUsedDevices() {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "isUsed=1";
		Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, projection, selection, null,
				null);
		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Clears isUsed and sets energyType to the none label on every row except those whose name
	 * matches the pattern below, and those rows keep both values. Every underscore in that pattern
	 * is an unescaped LIKE wildcard that matches any single character.
	 */
	public static void resetUsed() {
		ContentValues cv = new ContentValues();
		cv.put("isUsed", false);
		cv.put("energyType", UtilityData.UtilityType.none.getLabel());
		Application.getAppContentResolver().update(CONTENT_URI, cv,
				"name NOT LIKE '%_FORW_ACTIVE_ENERGY'", null);
	}

	/**
	 * Uses the same row filter as getMainDevices, but readDeviceWithValues decodes the rows and
	 * skips the day, week, month, year and hour series; withYearFuture decides whether lastValues
	 * and actualValues are decoded.
	 */
	public static UtilityData[] getMainDevicesWithValues(boolean withYearFuture) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				MAIN_DEVICES_SELECTION,
				null, null);

		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDeviceWithValues(
							cursor, withYearFuture);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Same row filter as getUsedDevices, with the lighter readDeviceWithValues decoding described
	 * for getMainDevicesWithValues.
	 */
	public static UtilityData[] getUsedDevicesWithValues(boolean withYearFuture) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "isUsed=1";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, null, null);

		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDeviceWithValues(
							cursor, withYearFuture);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Writes only isUsed. When no row matches startDate, nothing is written and, unlike save, no
	 * row is created.
	 */
	public static void updateUsed(UtilityData utility) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("isUsed",
				utility.enabled);
		if (existsByUniqueId(utility.startDate)) {
			Application.getAppContentResolver().update(
					CONTENT_URI,
					contentValues,
					"uniqueId =?",
					new String[] { String.valueOf(utility.startDate) });
		}
	}

	/**
	 * Looks up rows by exact name and decodes only the first. With fullData true the row goes
	 * through readDeviceWithValues; with fullData false it goes through readDevice, which decodes
	 * every stored series and ignores withYearFuture.
	 */
	public static UtilityData getByName(String name, boolean fullData, boolean withYearFuture) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "name =?";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection,
				new String[] { String.valueOf(name) }, null);
		if (cursor != null) {
			UtilityData result = null;
			try {
				if (cursor.moveToFirst()) {
					result = fullData ? readDeviceWithValues(cursor,
							withYearFuture) : readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * utility.type must be non-null, because getLabel runs before the existence check. Only
	 * energyType is written, and only to an existing row.
	 */
	public static void updateEnergyType(UtilityData utility) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("energyType",
				utility.type.getLabel());
		if (existsByUniqueId(utility.startDate)) {
			Application.getAppContentResolver().update(
					CONTENT_URI,
					contentValues,
					"uniqueId =?",
					new String[] { String.valueOf(utility.startDate) });
		}
	}

	/**
	 * offset is always written; actualValue is written only when totalAmount is non-null, so null
	 * keeps the stored value.
	 */
	public static void updateOffsetAndActual(UtilityData result) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("offset",
				result.offset);
		if (result.totalAmount != null) {
			contentValues.put("actualValue",
					result.totalAmount);
		}
		if (existsByUniqueId(result.startDate)) {
			Application.getAppContentResolver().update(
					CONTENT_URI,
					contentValues,
					"uniqueId =?",
					new String[] { String.valueOf(result.startDate) });
		}
	}

	/**
	 * Re-serializes yearlyValues alone. readDevice later reads indices 0 to 14 of this array, so
	 * it must hold at least 15 elements.
	 */
	public static void updateLastValues(UtilityData result) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("lastValues",
				serialize(result.yearlyValues));
		if (existsByUniqueId(result.startDate)) {
			Application.getAppContentResolver().update(
					CONTENT_URI,
					contentValues,
					"uniqueId =?",
					new String[] { String.valueOf(result.startDate) });
		}
	}

	/**
	 * A null projection asks for all columns, but only whether a first row exists matters. COLLATE
	 * NOCASE makes ids that differ only in ASCII letter case, such as ABC and abc, count as the
	 * same. A null id is searched as the text "null".
	 */
	public static boolean existsByUniqueId(String uniqueId) {
		boolean result = false;
		String selection = "uniqueId =? COLLATE NOCASE";
		Uri uri = EnergyDeviceTable.CONTENT_URI;
		Cursor cursor = Application.getAppContentResolver().query(uri, null,
				selection, new String[] { String.valueOf(uniqueId) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = true;
				}
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Unfiltered counterpart of getUsedDevicesWithValues: every row, decoded by
	 * readDeviceWithValues.
	 */
	public static UtilityData[] getAllWithValues(boolean withYearFuture) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			UtilityData[] result = new UtilityData[cursor.getCount()];
			try {
				while (cursor.moveToNext()) {
					result[cursor.getPosition()] = readDeviceWithValues(
							cursor, withYearFuture);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Scans used rows in cursor order and returns the first whose name, or non-empty originalName,
	 * occurs anywhere inside utility.unitName, or null if none does. The test is substring
	 * containment, not equality.
	 */
	public static UtilityData findMatching(UtilityData utility,
	                                       boolean withYearFuture) {
		UtilityData result = null;

		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "isUsed=1";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// A utility named HALL_METER_LD matches a row named HALL_METER. A row whose
					// name is an empty string matches any unitName, because contains("") is true;
					// only originalName is guarded by the isEmpty check.
					if (utility.unitName.contains(cursor.getString(cursor
							.getColumnIndex("name")))
							|| (!TextUtils
							.isEmpty(cursor.getString(cursor
									.getColumnIndex("originalName"))) && utility.unitName
							.contains(cursor.getString(cursor
									.getColumnIndex("originalName"))))) {
						result = readDeviceWithValues(cursor, withYearFuture);
						break;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Matches uniqueId case-insensitively, as existsByUniqueId does, and fully decodes only the
	 * first matching row.
	 */
	public static UtilityData getByUniqueId(String uniqueId) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "uniqueId =? COLLATE NOCASE";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, new String[] { String.valueOf(uniqueId) }, null);
		if (cursor != null) {
			UtilityData result = null;
			try {
				if (cursor.moveToFirst()) {
					result = readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as getByUniqueId. fullData chooses the reader in the same way as in getByName:
	 * true gives readDeviceWithValues with withYearFuture, false gives readDevice.
	 */
	public static UtilityData getByUniqueIdWithValues(String uniqueId, boolean fullData, boolean withYearFuture) {
		String[] projection = {
				"name", "originalName", "uniqueId", "units", "energyType",
				"price", "isUsed", "type", "tarif", "actualValue",
				"unitType", "divider", "flag", "priority", "indexMeasureUnit",
				"dayValues", "weekValues", "monthValues", "yearValues",
				"hourValues", "repeatHistoryDownload", "offset", "offsetId",
				"yesterdayOrTomorrowHoursValues", "lastValues", "dayPrices",
				"weekPrices", "monthPrices", "yearPrices", "hourPrices",
				"yesterdayOrTomorrowHoursPrices", "actualValues",
				"dayPreviousValues", "dayPreviousPrices"
		};
		String selection = "uniqueId =? COLLATE NOCASE";
		Cursor cursor = Application.getAppContentResolver().query(
				CONTENT_URI, projection,
				selection, new String[] { String.valueOf(uniqueId) }, null);
		if (cursor != null) {
			UtilityData result = null;
			try {
				if (cursor.moveToFirst()) {
					result = fullData ? readDeviceWithValues(cursor,
							withYearFuture) : readDevice(cursor);
				}
			} finally {
				cursor.close();
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Decodes the row at the cursor's current position into a new UtilityData and deserializes
	 * every blob column, casting each to the type save wrote. A blob of another type throws
	 * ClassCastException, and a blob that fails to deserialize becomes null.
	 */
	@SuppressWarnings("unchecked")
	public static UtilityData readDevice(Cursor cursor) {
		UtilityData result = new UtilityData();
		result.unitName = cursor.getString(cursor
				.getColumnIndex("name"));
		result.periodLabel = cursor.getString(cursor
				.getColumnIndex("originalName"));
		result.startDate = cursor.getString(cursor
				.getColumnIndex("uniqueId"));
		result.meterNumber = cursor.getString(cursor
				.getColumnIndex("units"));
		// Booleans come back as integers, so only a stored 1 means true.
		result.enabled = cursor.getInt(cursor
				.getColumnIndex("isUsed")) == 1;
		result.endDate = cursor.getString(cursor
				.getColumnIndex("unitType"));
		result.multiplier = cursor.getDouble(cursor
				.getColumnIndex("divider"));
		result.offset = cursor.getDouble(cursor
				.getColumnIndex("offset"));
		result.rawHeader = (byte[]) deserialize(cursor.getBlob(cursor
				.getColumnIndex("offsetId")));
		result.comment = cursor.getString(cursor
				.getColumnIndex("flag"));

		result.monthIndex = cursor.getInt(cursor
				.getColumnIndex("priority"));
		result.dayIndex = cursor.getInt(cursor
				.getColumnIndex("indexMeasureUnit"));

		result.dailyValues = (ArrayList<Float>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("dayValues")));
		result.dailyTotals = (ArrayList<Float>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("dayPreviousValues")));
		result.weeklyValues = (float[]) deserialize(cursor.getBlob(cursor
				.getColumnIndex("weekValues")));
		result.monthlyDailyValues = (ArrayList<float[]>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("monthValues")));
		result.monthlyValues = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("yearValues")));
		result.hourlyValues = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("hourValues")));
		result.yearlyValues = (double[]) deserialize(cursor
				.getBlob(cursor.getColumnIndex("lastValues")));
		result.hourlyCosts = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("yesterdayOrTomorrowHoursValues")));
		result.dailyCosts = (ArrayList<Float>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("dayPrices")));
		result.dailyAverages = (ArrayList<Float>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("dayPreviousPrices")));
		result.weeklyCosts = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("weekPrices")));
		result.monthlyDailyCosts = (ArrayList<float[]>) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("monthPrices")));
		result.monthlyCosts = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("yearPrices")));
		result.hourlyPrevious = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("hourPrices")));
		result.hourlyTarget = (float[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("yesterdayOrTomorrowHoursPrices")));
		result.hasData = cursor.getInt(cursor
				.getColumnIndex("repeatHistoryDownload")) == 1;
		result.yearlyCosts = (double[]) deserialize(cursor
				.getBlob(cursor
						.getColumnIndex("actualValues")));
		// Only these five columns are checked for presence, so a projection without them still
		// works, and the fields keep UtilityData's own defaults.
		if (cursor.getColumnIndex("price") != -1) {
			result.rate = cursor.getDouble(cursor
					.getColumnIndex("price"));
		}
		if (cursor.getColumnIndex("type") != -1) {
			result.title = cursor.getString(cursor
					.getColumnIndex("type"));
		}
		if (cursor.getColumnIndex("tarif") != -1) {
			result.description = cursor.getString(cursor
					.getColumnIndex("tarif"));
		}
		if (cursor.getColumnIndex("energyType") != -1) {
			result.type = UtilityData.UtilityType.fromLabel(cursor
					.getString(cursor
							.getColumnIndex("energyType")));
		}
		if (cursor.getColumnIndex("actualValue") != -1) {
			result.totalAmount = cursor.getString(cursor.getColumnIndex("actualValue"));
		}
		// Unpack the stored last values into the single fields
		if (result.yearlyValues != null) {
			// Indices 0 to 14 are read, so a stored array shorter than 15 throws
			// ArrayIndexOutOfBoundsException, and any entries past index 14 are ignored.
			result.totalConsumption = result.yearlyValues[0];
			result.totalCost = result.yearlyValues[1];
			result.minValue = result.yearlyValues[2];
			result.maxValue = result.yearlyValues[3];
			result.averageValue = result.yearlyValues[4];
			result.peakValue = result.yearlyValues[5];
			result.offPeakValue = result.yearlyValues[6];
			result.lowValue = result.yearlyValues[7];
			result.highValue = result.yearlyValues[8];
			result.baseValue = result.yearlyValues[9];
			result.baseCost = result.yearlyValues[10];
			result.peakCost = result.yearlyValues[11];
			result.offPeakCost = result.yearlyValues[12];
			result.lowCost = result.yearlyValues[13];
			result.highCost = result.yearlyValues[14];
		} else {
			// When lastValues is missing or cannot be decoded, a zero-filled 15-element array
			// replaces it and the fifteen summary fields are not set here. A later save stores
			// this zero array.
			result.yearlyValues = new double[15];
		}
		return result;
	}

	/**
	 * Reads the scalar columns as readDevice does but decodes none of the day, week, month, year
	 * or hour series, so those fields stay as UtilityData initialises them. A record read this way
	 * and passed to save has those fields serialized over the stored series.
	 */
	public static UtilityData readDeviceWithValues(Cursor cursor,
	                                               boolean withYearFuture) {
		UtilityData result = new UtilityData();
		result.unitName = cursor.getString(cursor
				.getColumnIndex("name"));
		result.periodLabel = cursor.getString(cursor
				.getColumnIndex("originalName"));
		result.startDate = cursor.getString(cursor
				.getColumnIndex("uniqueId"));
		result.meterNumber = cursor.getString(cursor
				.getColumnIndex("units"));
		result.enabled = cursor.getInt(cursor
				.getColumnIndex("isUsed")) == 1;
		result.endDate = cursor.getString(cursor
				.getColumnIndex("unitType"));
		result.multiplier = cursor.getDouble(cursor
				.getColumnIndex("divider"));
		result.offset = cursor.getDouble(cursor
				.getColumnIndex("offset"));
		result.rawHeader = (byte[]) deserialize(cursor.getBlob(cursor
				.getColumnIndex("offsetId")));
		result.comment = cursor.getString(cursor
				.getColumnIndex("flag"));

		result.monthIndex = cursor.getInt(cursor
				.getColumnIndex("priority"));
		result.dayIndex = cursor.getInt(cursor
				.getColumnIndex("indexMeasureUnit"));
		result.hasData = cursor.getInt(cursor
				.getColumnIndex("repeatHistoryDownload")) == 1;
		if (cursor.getColumnIndex("price") != -1) {
			result.rate = cursor.getDouble(cursor
					.getColumnIndex("price"));
		}
		if (cursor.getColumnIndex("type") != -1) {
			result.title = cursor.getString(cursor
					.getColumnIndex("type"));
		}
		if (cursor.getColumnIndex("tarif") != -1) {
			result.description = cursor.getString(cursor
					.getColumnIndex("tarif"));
		}

		if (cursor.getColumnIndex("energyType") != -1) {
			result.type = UtilityData.UtilityType.fromLabel(cursor
					.getString(cursor
							.getColumnIndex("energyType")));
		}
		if (cursor.getColumnIndex("actualValue") != -1) {
			result.totalAmount = cursor.getString(cursor.getColumnIndex("actualValue"));
		}
		// Only with withYearFuture true are lastValues and actualValues decoded and unpacked, in
		// the same way readDevice does it. Otherwise yearlyValues and yearlyCosts are not set here
		// at all.
		if (withYearFuture) {
			result.yearlyValues = (double[]) deserialize(cursor
					.getBlob(cursor
							.getColumnIndex("lastValues")));
			if (result.yearlyValues != null) {
				result.totalConsumption = result.yearlyValues[0];
				result.totalCost = result.yearlyValues[1];
				result.minValue = result.yearlyValues[2];
				result.maxValue = result.yearlyValues[3];
				result.averageValue = result.yearlyValues[4];
				result.peakValue = result.yearlyValues[5];
				result.offPeakValue = result.yearlyValues[6];
				result.lowValue = result.yearlyValues[7];
				result.highValue = result.yearlyValues[8];
				result.baseValue = result.yearlyValues[9];
				result.baseCost = result.yearlyValues[10];
				result.peakCost = result.yearlyValues[11];
				result.offPeakCost = result.yearlyValues[12];
				result.lowCost = result.yearlyValues[13];
				result.highCost = result.yearlyValues[14];
			} else {
				result.yearlyValues = new double[15];
			}
			result.yearlyCosts = (double[]) deserialize(cursor
					.getBlob(cursor
							.getColumnIndex("actualValues")));
		}
		return result;
	}

	/**
	 * Passes no selection, so the provider is asked to delete every row under CONTENT_URI.
	 */
	public static void deleteAll() {
		Application.getAppContentResolver().delete(
				CONTENT_URI, null,
				null);
	}

	/**
	 * Encodes the value with Java object serialization, so the value and everything it references
	 * must be Serializable. On an IOException the trace is only printed, and the returned array
	 * holds just what was written before the failure. A null value writes a null marker, so the
	 * result is never empty.
	 */
	public static byte[] serialize(Object value) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.writeObject(value);
			oout.flush();
			oout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	/**
	 * Returns null for a null blob, and also when reading fails with IOException or
	 * ClassNotFoundException after the trace is printed. Callers cast the result, so a failed read
	 * becomes a null field rather than an exception.
	 */
	public static Object deserialize(byte[] value) {
		if (value == null) {
			return null;
		}
		Object result = null;
		try {
			ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(value));
			result = oin.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
