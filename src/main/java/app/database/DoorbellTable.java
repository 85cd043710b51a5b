/*
 * Maps doorbell records to and from rows of a content-provider table at contentUri, with static
 * helpers to look up or delete by SIP name, load all rows, delete everything and save one record.
 * Doorbell is the in-memory form of a row. Vendor and device type are stored as enum ordinals and
 * read back through values(), so the order of the enum constants has to stay fixed. getBySipName
 * and fromCursor read columns by position, so each depends on the exact order of its matching
 * projection: getBySipName on its own array, fromCursor on the one in createLoader. saveDoorbell
 * may rewrite a helios URL, then updates the row by rowId or inserts a new one.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import android.support.v4.content.CursorLoader;

import java.io.Serializable;

public class DoorbellTable implements BaseColumns {

	// Content Provider
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/doorbell");

	// Values
	public enum DoorbellVendor {
		iHC, helios, dahua
	}
	
	public enum DoorbellDeviceType {
		doorbell2n, doorbellIpBold, doorbellDahua, mobile, doorbellHikvision;
		
		/**
		 * Matching ignores case, so "IPBOLD" also gives doorbellIpBold; any unrecognised name,
		 * such as "foo", falls back to mobile, and a null name throws NullPointerException.
		 */
		public static DoorbellDeviceType fromString(String deviceName) {
			if (deviceName.equalsIgnoreCase("vto2000a")) {
				return DoorbellDeviceType.doorbellDahua;
			} else if (deviceName.equalsIgnoreCase("ipbold")) {
				return DoorbellDeviceType.doorbellIpBold;
			} else if (deviceName.equalsIgnoreCase("2n")) {
				return DoorbellDeviceType.doorbell2n;
			} else if (deviceName.equalsIgnoreCase("hikvision")) {
				return DoorbellDeviceType.doorbellHikvision;
			}
			return DoorbellDeviceType.mobile;
		}
	}
	
	/**
	 * toString returns name, so a Doorbell shown as text displays its name, or "null" when no name
	 * is set.
	 */
	public static class Doorbell implements Serializable {
		/**
		 * Stays 0 unless filled by fromCursor; saveDoorbell uses it to choose which row to update.
		 */
		public int rowId;
		/**
		 * url and doorlock start empty rather than null, so saveDoorbell's startsWith checks work
		 * on a new Doorbell.
		 */
		public String url = "";
		public String doorlock = "";
		public String name;
		public String sipName;
		public DoorbellTable.DoorbellVendor vendor;
		public String username;
		public String password;
		public String switchCode;
		public DoorbellTable.DoorbellDeviceType deviceType;
		
		@Override
		public String toString() {
			return this.name;
		}
		public Doorbell() {
		}
	}
	
	// Columns
	public static final String urlColumn = "url";
	public static final String nameColumn = "name";
	public static final String sipnameColumn = "sipName";
	public static final String usernameColumn = "username";
	public static final String passwordColumn = "password";
	public static final String switchColumn = "switchCode";
	/**
	 * The vendor ordinal is stored in the column named "type".
	 */
	public static final String vendorColumn = "type";
	public static final String deviceTypeColumn = "deviceType";
	public static final String doorlockColumn = "doorlock";
	
	public static void deleteBySipName(String sipName) {
		Application.getAppContentResolver().delete(contentUri, sipnameColumn + "=?", new String[] { String.valueOf(sipName) });
	}

	/**
	 * Returns null when no row matches; if several rows share the SIP name, only the first is
	 * used. The indices 0 to 8 follow the projection array below.
	 */
	public static Doorbell getBySipName(String sipName) {
		Cursor cursor = Application.getAppContentResolver().query(contentUri,
				new String[] { urlColumn, nameColumn,sipnameColumn,  vendorColumn, usernameColumn, passwordColumn, switchColumn, deviceTypeColumn, doorlockColumn },
				sipnameColumn + "=?", new String[] { String.valueOf(sipName) }, null);
		Doorbell doorbell = null;
		if (cursor.moveToFirst()) {
			doorbell = new Doorbell();
			doorbell.url = cursor.getString(0);
			doorbell.name = cursor.getString(1);
			doorbell.sipName = cursor.getString(2);
			// Stored ordinal 1 becomes helios; a value outside 0 to 2 throws
			// ArrayIndexOutOfBoundsException.
			doorbell.vendor = DoorbellTable.DoorbellVendor.values()[cursor.getInt(3)];
			doorbell.username = cursor.getString(4);
			doorbell.password = cursor.getString(5);
			doorbell.switchCode = cursor.getString(6);
			// deviceType is filled only when the cursor reports that column; otherwise it stays
			// null.
			if (cursor.getColumnIndex(deviceTypeColumn) != -1) {
				doorbell.deviceType = DoorbellTable.DoorbellDeviceType.values()[cursor.getInt(7)];
			}
			doorbell.doorlock = cursor.getString(8);
		}
		cursor.close();
		return doorbell;
	}

	/**
	 * Column positions here define what fromCursor reads, with _ID at index 7 and deviceType and
	 * doorlock after it.
	 */
	public static CursorLoader createLoader(Context context) {
        return new CursorLoader(context, contentUri,
                new String[] {urlColumn, nameColumn, sipnameColumn, vendorColumn, usernameColumn, passwordColumn, switchColumn, _ID, deviceTypeColumn, doorlockColumn }, null, null, null);
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller positions it first; the
	 * cursor must use createLoader's projection order.
	 */
	public static Doorbell fromCursor(Cursor cursor) {
		Doorbell doorbell = new Doorbell();
		doorbell.url = cursor.getString(0);
		doorbell.name = cursor.getString(1);
		doorbell.sipName = cursor.getString(2);
		doorbell.vendor = DoorbellTable.DoorbellVendor.values()[cursor.getInt(3)];
		doorbell.username = cursor.getString(4);
		doorbell.password = cursor.getString(5);
		doorbell.switchCode = cursor.getString(6);
		doorbell.rowId = cursor.getInt(7);
		if (cursor.getColumnIndex(deviceTypeColumn) != -1) {
			doorbell.deviceType = DoorbellTable.DoorbellDeviceType.values()[cursor.getInt(8)];
		}
		doorbell.doorlock = cursor.getString(9);
		return doorbell;
	}

	/**
	 * Deletes every row, through the resolver passed in rather than the application's.
	 */
	public static void deleteAll(ContentResolver contentResolver) {
		contentResolver.delete(contentUri, null, null);
	}

	public static Uri saveDoorbell(Doorbell doorbell) {
		ContentValues values = new ContentValues();

		switch (doorbell.vendor) {

		case helios:
			if (!doorbell.url.startsWith("http://") && !doorbell.url.startsWith("https://") && !doorbell.url.startsWith("rtsp://") && !doorbell.url.startsWith("hikvision://") && doorbell.deviceType != DoorbellDeviceType.doorbellHikvision) {
				doorbell.url = "http://" + doorbell.url + "/api/camera/snapshot?width=640&height=480&source=internal";
			}
			break;

		default:
			break;
		}

		values.put(urlColumn, doorbell.url);
		values.put(nameColumn, doorbell.name);
		values.put(sipnameColumn, doorbell.sipName);
		values.put(vendorColumn, doorbell.vendor.ordinal());
		values.put(usernameColumn, doorbell.username);
		values.put(passwordColumn, doorbell.password);
		values.put(switchColumn, doorbell.switchCode);
		values.put(doorlockColumn, doorbell.doorlock);
		// With a null deviceType the column is left out, so an update keeps the stored value and
		// an insert leaves it to the table.
		if (doorbell.deviceType != null) {
			values.put(deviceTypeColumn, doorbell.deviceType.ordinal());
		}
		try {
	        // Updates the row whose _ID equals rowId. If no row is changed, for example for a new
	        // Doorbell with rowId 0 and no row 0, it inserts instead and returns the provider's
	        // new URI; a successful update returns the table URI itself.
	        int updates = Application.getAppContentResolver().update(contentUri, values, _ID + "=" + doorbell.rowId, null);
			if (updates == 0) {
				return Application.getAppContentResolver().insert(contentUri, values);
			}
			return contentUri;
		} catch (SQLiteConstraintException e) {
			return Application.getAppContentResolver().insert(contentUri, values);
		}
	}
}
