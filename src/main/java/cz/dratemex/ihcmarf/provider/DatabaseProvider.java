/*
 * Exposes the app's local SQLite tables to the rest of the program through content URIs under a
 * single authority. A static UriMatcher turns each one-segment path into an integer code, and
 * delete, insert, query and update each switch on that code to choose a table, so a path must
 * appear in every switch to work everywhere. Inserts use replace semantics, two paths are answered
 * by hand-built join queries instead of a single table, and every write posts change
 * notifications, with extra ones for the join views when devices or scenes change. The inner
 * helper builds the schema and, on upgrade, drops and rebuilds some tables, clears others, adds
 * missing columns and reruns creation; onCreate must run before any other method because it sets
 * the helper.
 */
package cz.dratemex.ihcmarf.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.database.CameraStore;
import app.database.CameraTable;
import app.database.ChannelConfig;
import app.database.ChannelEvents;
import app.database.CloudAccountTable;
import app.database.CloudScenesContract;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.DoorbellTable;
import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.database.EnergyHistoryTable;
import app.database.EnergyPriceTable;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.IpTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.SceneTypeTable;
import app.database.SettingsTable;
import app.database.TempScheduleTable;

import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Android instantiates this provider and calls onCreate before routing any resolver call here;
 * every CRUD method then reaches the database only through dbHelper.
 */
public class DatabaseProvider extends ContentProvider {
    
    /**
     * Assigned only in onCreate; each CRUD method calls getWritableDatabase or getReadableDatabase
     * on it, so any call made before onCreate fails with a NullPointerException.
     */
    public DatabaseHelper dbHelper;

    /**
     * Read from a string resource when the class is initialised; a URI matches any code below only
     * if its authority equals this string exactly.
     */
    public static final String authority = Application.getStringResource(R.string.authority);

    /**
     * Built with NO_MATCH, so match returns -1 for any unregistered URI, which every switch in
     * this class sends to its default branch and an IllegalArgumentException.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each pattern is a single literal segment with no "#" or "*" wildcard, so a URI with an
        // appended id such as rooms/5 returns -1 and is rejected. The codes are not in path order
        // (heatSource is 13, tempSchedule 12) and are repeated as bare literals in delete,
        // getType, insert, query and update, so changing one here means changing it in all five
        // switches.
        uriMatcher.addURI(authority, "rooms", 1);
        uriMatcher.addURI(authority, "devices", 2);
        uriMatcher.addURI(authority, "room_devices", 3);
        uriMatcher.addURI(authority, "elan", 4);
        uriMatcher.addURI(authority, "scenes", 6);
        uriMatcher.addURI(authority, "floorplans", 7);
        uriMatcher.addURI(authority, "productTypes", 8);
        uriMatcher.addURI(authority, "deviceTypes", 9);
        uriMatcher.addURI(authority, "cameras", 10);
        uriMatcher.addURI(authority, "roomTypes", 11);
        uriMatcher.addURI(authority, "heatSource", 13);
        uriMatcher.addURI(authority, "tempSchedule", 12);
        uriMatcher.addURI(authority, "doorbell", 14);
        uriMatcher.addURI(authority, "ips", 15);
        uriMatcher.addURI(authority, "deviceSchedule", 16);
        uriMatcher.addURI(authority, "energy_devices", 17);
        uriMatcher.addURI(authority, "energy_history", 18);
        uriMatcher.addURI(authority, "cloud_devices", 19);
        uriMatcher.addURI(authority, "cloud_rooms", 20);
        uriMatcher.addURI(authority, "cloud_room_devices", 21);
        uriMatcher.addURI(authority, "cloud_scenes", 22);
        uriMatcher.addURI(authority, "settings_helper", 23);
        uriMatcher.addURI(authority, "cloud_accounts", 24);
        uriMatcher.addURI(authority, "sceneTypes", 25);
        uriMatcher.addURI(authority, "room_scenes", 26);
        uriMatcher.addURI(authority, "energy_prices", 27);
    }

    /**
     * Deletes the rows matched by selection from the table chosen by the URI code and returns how
     * many were removed; with a null selection SQLiteDatabase.delete removes every row and still
     * returns the count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Opening the writable database on first use can make the helper run onCreate or onUpgrade
        // before the delete itself executes.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Do the deletion.
        int count;

        // An unknown URI throws here, before any row is touched and before the notification below
        // is sent.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("rooms", selection, selectionArgs);
                break;

            case 2:
                count = db.delete("devices", selection, selectionArgs);
                break;

            case 3:
                count = db.delete("room_devices", selection, selectionArgs);
                break;

            case 4:
                count = db.delete("elan", selection, selectionArgs);
                break;

            case 6:
                count = db.delete("scenes", selection, selectionArgs);
                break;

            case 7:
                count = db.delete("floorplans", selection, selectionArgs);
                break;

            case 8:
                count = db.delete("productTypes", selection, selectionArgs);
                break;

            case 9:
                count = db.delete("deviceTypes", selection, selectionArgs);
                break;
            case 10:
                count = db.delete("cameras", selection, selectionArgs);
                break;
            case 11:
                count = db.delete("roomTypes", selection, selectionArgs);
                break;
            case 12:
                count = db.delete("tempSchedule", selection, selectionArgs);
                break;
            case 13:
                count = db.delete("heatSource", selection, selectionArgs);
                break;
            case 14:
                count = db.delete("doorbell", selection, selectionArgs);
                break;
            case 15:
                count = db.delete("ips", selection, selectionArgs);
                break;
            case 16:
                count = db.delete("deviceSchedule", selection, selectionArgs);
                break;
            case 17:
                count = db.delete("energy_devices", selection, selectionArgs);
                break;
            case 18:
                count = db.delete("energy_history", selection, selectionArgs);
                break;
            case 27:
                count = db.delete("energy_prices", selection, selectionArgs);
                break;
            case 19:
                count = db.delete("cloud_devices", selection, selectionArgs);
                break;
            case 20:
                count = db.delete("cloud_rooms", selection, selectionArgs);
                break;
            case 21:
                count = db.delete("cloud_room_devices", selection, selectionArgs);
                break;
            case 22:
                count = db.delete("cloud_scenes", selection, selectionArgs);
                break;
            case 24:
                count = db.delete("cloud_accounts", selection, selectionArgs);
                break;
            case 23:
                count = db.delete("settings_helper", selection, selectionArgs);
                break;
            case 25:
                count = db.delete("sceneTypes", selection, selectionArgs);
                break;
            case 26:
                count = db.delete("room_scenes", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies only the URI that was passed in; unlike update, deleting from devices or scenes
        // does not also notify the room-devices or room-scenes URIs.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a directory MIME type for every code; no single-item types exist because no matcher
     * pattern accepts an id segment. The strings are returned exactly as written, so a caller
     * comparing them must use these literals.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.dratemex.room";
            case 2:
                return "vnd.android.cursor.dir/vnd.dratemex.device";
            case 3:
                return "vnd.android.cursor.dir/vnd.dratemex.roomdevice";
            case 4:
                return "vnd.android.cursor.dir/vnd.dratemex.ips";
            case 6:
                return "vnd.android.cursor.dir/vnd.dratemex.scenes";
            case 7:
                return "vnd.android.cursor.dir/vnd.dratemex.floorplans";
            case 8:
                return "vnd.android.cursor.dir/vnd.dratemex.productTypes";
            case 9:
                return "vnd.android.cursor.dir/vnd.dratemex.deviceTypes";
            case 10:
                return "vnd.android.cursor.dir/vnd.elko.cameras";
            case 11:
                return "vnd.android.cursor.dir/vnd.dratemex.roomTypes";
            case 12:
                return "vnd.android.cursor.dir/vnd.dratemex.tempSchedule";
            case 13:
                return "vnd.android.cursor.dir/vnd.dratemex.heatSource";
            case 14:
                return "vnd.android.cursor.dir/vnd.dratemex.doorbellmeta";
            case 15:
                return "vnd.android.cursor.dir/vnd.elko.ips";
            case 16:
                return "vnd.android.cursor.dir/vnd.dratemex.deviceSchedule";
            case 17:
                return "vnd.android.cursor.dir/vnd.dratemex.energydevices";
            case 18:
                return "vnd.android.cursor.dir/vnd.dratemex.energyhistory";
            case 27:
                return "vnd.android.cursor.dir/vnd.dratemex.energyprices";
            case 19:
                return "vnd.android.cursor.dir/vnd.dratemex.cloud_devices";
            case 20:
                return "vnd.android.cursor.dir/vnd.dratemex.cloud_rooms";
            case 21:
                return "vnd.android.cursor.dir/vnd.dratemex.cloud_room_devices";
            case 22:
                return "vnd.android.cursor.dir/vnd.dratemex.ips";
            case 23:
                return "vnd.android.cursor.dir/vnd.dratemex.settings_helper";
            case 24:
                return "vnd.android.cursor.dir/vnd.dratemex.cloud_accounts";
            case 25:
                return "vnd.android.cursor.dir/vnd.dratemex.sceneTypes";
            case 26:
                return "vnd.android.cursor.dir/vnd.dratemex.roomscene";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Writes one row into the table chosen by the URI code and returns the base URI of that table
     * with the new row id appended, or null when the write produced no row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Do the insertion and get a newly created row id.
        long newId;
        // Base URI taken from the table class paired with each code; it is only used to build the
        // returned and notified URI, not to choose the table.
        Uri newUri;

        switch (uriMatcher.match(uri)) {
            case 1:
                // replace is INSERT OR REPLACE: when values collide with a unique column such as
                // rooms.server_id, SQLite deletes the old row and inserts a new one with a new
                // _id. Example: a room with server_id "A" stored at _id 4 is replaced on a second
                // insert with server_id "A", the row at _id 4 disappears and the returned id is a
                // larger value such as 9.
                newId = db.replace("rooms", null, values);
                newUri = RoomTable.CONTENT_URI;
                break;

            case 2:
                newId = db.replace("devices", null, values);
                newUri = DeviceTable.contentUri;
                break;

            case 3:
                newId = db.replace("room_devices", null, values);
                newUri = RoomDeviceTable.CONTENT_URI;
                break;

            case 4:
                // CONFLICT_REPLACE behaves like replace above; the elan table has no unique column
                // besides _id, so a row is only overwritten when values carry an existing _id,
                // otherwise a new row is added.
                newId = db.insertWithOnConflict("elan", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                newUri = ElanDao.contentUri;
                break;

            case 6:
                newId = db.replace("scenes", null, values);
                newUri = SceneTable.uri;
                break;

            case 7:
                newId = db.replace("floorplans", null, values);
                newUri = FloorplanTable.contentUri;
                break;

            case 8:
                newId = db.replace("productTypes", null, values);
                newUri = ProductTypeTable.CONTENT_URI;
                break;

            case 9:
                newId = db.replace("deviceTypes", null, values);
                newUri = DeviceTypeTable.contentUri;
                break;
            case 10:
                newId = db.replace("cameras", null, values);
                newUri = CameraTable.uri;
                break;
            case 11:
                newId = db.replace("roomTypes", null, values);
                newUri = RoomTypeTable.roomTypesUri;
                break;
            case 12:
                newId = db.replace("tempSchedule", null, values);
                newUri = TempScheduleTable.uri;
                break;
            case 13:
                newId = db.replace("heatSource", null, values);
                newUri = HeatSourceTable.CONTENT_URI;
                break;
            case 14:
                // Plain insert, not replace: doorbell.sipName is unique, so a second row with the
                // same sipName is rejected, insert returns -1 and this method returns null without
                // notifying.
                newId = db.insert("doorbell", null, values);
                newUri = DoorbellTable.contentUri;
                break;
            case 15:
                // ips.name is unique, so inserting an existing name replaces that row and gives it
                // a new _id.
                newId = db.insertWithOnConflict("ips", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                newUri = IpTable.CONTENT_URI;
                break;
            case 16:
                newId = db.replace("deviceSchedule", null, values);
                newUri = DeviceScheduleTable.contentUri;
                break;
            case 17:
                newId = db.replace("energy_devices", null, values);
                newUri = EnergyDeviceTable.CONTENT_URI;
                break;
            case 18:
                // energy_history has no unique column besides _id, so replace adds a new row on
                // every call unless values supply an existing _id.
                newId = db.replace("energy_history", null, values);
                newUri = EnergyHistoryTable.contentUri;
                break;
            case 27:
                newId = db.replace("energy_prices", null, values);
                newUri = EnergyPriceTable.contentUri;
                break;
            case 19:
                newId = db.replace("cloud_devices", null, values);
                newUri = ChannelConfig.CONTENT_URI;
                break;
            case 20:
                newId = db.replace("cloud_rooms", null, values);
                newUri = CameraStore.CONTENT_URI;
                break;
            case 21:
                newId = db.replace("cloud_room_devices", null, values);
                newUri = ChannelEvents.CONTENT_URI;
                break;
            case 22:
                newId = db.replace("cloud_scenes", null, values);
                newUri = CloudScenesContract.CONTENT_URI;
                break;
            case 24:
                newId = db.replace("cloud_accounts", null, values);
                newUri = CloudAccountTable.uri;
                break;
            case 23:
                // settings_helper.name is unique, so replace works as an upsert keyed by name:
                // writing name "x" twice leaves one row holding the latest values.
                newId = db.replace("settings_helper", null, values);
                newUri = SettingsTable.uri;
                break;
            case 25:
                newId = db.replace("sceneTypes", null, values);
                newUri = SceneTypeTable.uri;
                break;
            case 26:
                newId = db.replace("room_scenes", null, values);
                newUri = RoomSceneTable.roomScenesUri;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // insert and replace return -1 when the write fails, so only a positive id leads to
        // notifications and a returned URI; any other result falls through to null.
        if (newId > 0) {
            Uri insertUri = ContentUris.withAppendedId(newUri, newId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            // A new device row also notifies the room-devices URI, because the join query behind
            // code 3 reads device columns; the id appended there is the devices row id, not a
            // room_devices row id.
            if(uriMatcher.match(uri) == 2){
                insertUri = ContentUris.withAppendedId(RoomDeviceTable.CONTENT_URI, newId);
                getContext().getContentResolver().notifyChange(insertUri, null);
            }
            if(uriMatcher.match(uri) == 6){
                insertUri = ContentUris.withAppendedId(RoomSceneTable.roomScenesUri, newId);
                getContext().getContentResolver().notifyChange(insertUri, null);
            }
            // Returns whichever URI was built last, so for code 2 the caller receives the
            // room-devices URI and for code 6 the room-scenes URI, not the table's own URI.
            return insertUri;
        }

        return null;
    }

    /**
     * Only constructs the helper; the database file is not opened until the first
     * getReadableDatabase or getWritableDatabase call, and returning true reports that the
     * provider loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Chooses a table for the URI code, runs the query and returns a cursor that watches the
     * requested URI for change notifications.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Used for every code except 3 and 26, which are answered by raw join SQL further down.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("rooms");
                break;

            case 2:
                queryBuilder.setTables("devices");
                break;

            // No table is set for code 3 because that code never reaches the builder; it is served
            // by buildRoomDevicesQuery below.
            case 3:
                break;

            case 4:
                queryBuilder.setTables("elan");
                break;

            case 6:
                queryBuilder.setTables("scenes");
                break;

            case 7:
                queryBuilder.setTables("floorplans");
                break;

            case 8:
                queryBuilder.setTables("productTypes");
                break;

            case 9:
                queryBuilder.setTables("deviceTypes");
                break;
            case 10:
                queryBuilder.setTables("cameras");
                break;
            case 11:
                queryBuilder.setTables("roomTypes");
                break;
            case 12:
                queryBuilder.setTables("tempSchedule");
                break;
            case 13:
                queryBuilder.setTables("heatSource");
                break;
            case 14:
                queryBuilder.setTables("doorbell");
                break;
            case 15:
                queryBuilder.setTables("ips");
                break;
            case 16:
                queryBuilder.setTables("deviceSchedule");
                break;
            case 17:
                queryBuilder.setTables("energy_devices");
                break;
            case 18:
                queryBuilder.setTables("energy_history");
                break;
            case 27:
                queryBuilder.setTables("energy_prices");
                break;
            case 19:
                queryBuilder.setTables("cloud_devices");
                break;
            case 20:
                queryBuilder.setTables("cloud_rooms");
                break;
            case 21:
                queryBuilder.setTables("cloud_room_devices");
                break;
            case 22:
                queryBuilder.setTables("cloud_scenes");
                break;
            case 24:
                queryBuilder.setTables("cloud_accounts");
                break;
            case 23:
                queryBuilder.setTables("settings_helper");
                break;
            case 25:
                queryBuilder.setTables("sceneTypes");
                break;
            case 26:
                queryBuilder.setTables("room_scenes");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Opened only after the switch, so an unknown URI throws without opening the database.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Make the query.
        Cursor c;

        // Codes 3 and 26 run hand-built join SQL; selectionArgs still bind to any "?" placeholders
        // in selection, and projection must be non-null because the builders loop over
        // projection.length.
        if (uriMatcher.match(uri) == 3) {
            String restricted = buildRoomDevicesQuery(projection, selection, sortOrder);
            c = db.rawQuery(restricted, selectionArgs);
        } else if (uriMatcher.match(uri) == 26) {
            String restricted = buildRoomScenesQuery(projection, selection, sortOrder);
            c = db.rawQuery(restricted, selectionArgs);
        } else {
            // Builder query with no GROUP BY or HAVING; a null projection here returns all columns
            // of the table.
            c = queryBuilder.query(db, projection, selection, selectionArgs, null,
                    null, sortOrder);
        }

        // Registers the cursor for notifyChange on this URI, so observers of the room-devices and
        // room-scenes URIs are refreshed by the extra notifications sent from insert and update.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Applies values to the rows matched by selection in the table chosen by the URI code and
     * returns the number of rows changed; a null selection updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Do the update.

        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("rooms", values, selection,
                        selectionArgs);
                break;

            case 2:
                count = db.update("devices", values, selection,
                        selectionArgs);
                break;

            // Code 3 updates the room_devices table directly, even though querying the same URI
            // returns the joined view.
            case 3:
                count = db.update("room_devices", values, selection,
                        selectionArgs);
                break;

            case 4:
                count = db.update("elan", values, selection,
                        selectionArgs);
                break;

            case 6:
                count = db.update("scenes", values, selection,
                        selectionArgs);
                break;

            case 7:
                count = db.update("floorplans", values, selection,
                        selectionArgs);
                break;

            case 8:
                count = db.update("productTypes", values, selection,
                        selectionArgs);
                break;

            case 9:
                count = db.update("deviceTypes", values, selection,
                        selectionArgs);
                break;
            case 10:
                count = db.update("cameras", values, selection,
                        selectionArgs);
                break;
            case 11:
                count = db.update("roomTypes", values, selection,
                        selectionArgs);
                break;
            case 12:
                count = db.update("tempSchedule", values, selection,
                        selectionArgs);
                break;
            case 13:
                count = db.update("heatSource", values, selection,
                        selectionArgs);
                break;
            case 14:
                count = db.update("doorbell", values, selection,
                        selectionArgs);
                break;
            case 15:
                count = db.update("ips", values, selection,
                        selectionArgs);
                break;
            case 16:
                count = db.update("deviceSchedule", values, selection,
                        selectionArgs);
                break;
            case 17:
                count = db.update("energy_devices", values, selection,
                        selectionArgs);
                break;
            case 18:
                count = db.update("energy_history", values, selection,
                        selectionArgs);
                break;
            case 27:
                count = db.update("energy_prices", values, selection,
                        selectionArgs);
                break;
            case 19:
                count = db.update("cloud_devices", values, selection,
                        selectionArgs);
                break;
            case 20:
                count = db.update("cloud_rooms", values, selection,
                        selectionArgs);
                break;
            case 21:
                count = db.update("cloud_room_devices", values, selection,
                        selectionArgs);
                break;
            case 22:
                count = db.update("cloud_scenes", values, selection,
                        selectionArgs);
                break;
            case 24:
                count = db.update("cloud_accounts", values, selection,
                        selectionArgs);
                break;
            case 23:
                count = db.update("settings_helper", values, selection,
                        selectionArgs);
                break;
            case 25:
                count = db.update("sceneTypes", values, selection,
                        selectionArgs);
                break;
            case 26:
                count = db.update("room_scenes", values, selection,
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Sent even when count is zero, since no check on count comes before it.
        getContext().getContentResolver().notifyChange(uri, null);
        // Device and scene changes also notify the join URIs, because cursors from codes 3 and 26
        // include device and scene columns and would otherwise show stale data.
        if(uriMatcher.match(uri) == 2){
            getContext().getContentResolver().notifyChange(RoomDeviceTable.CONTENT_URI, null);
        }
        if(uriMatcher.match(uri) == 6){
            getContext().getContentResolver().notifyChange(RoomSceneTable.roomScenesUri, null);
        }

        return count;
    }
    
    /**
     * Builds the SQL behind code 3 by joining room_devices (rd) to devices (d) and rooms (r).
     * Example: projection {"r.name","d.name"}, selection "r._id=?", order "d.name" gives SELECT
     * r.name AS r_name,d.name AS d_name,rd._id FROM room_devices AS rd INNER JOIN devices AS d ON
     * rd.id_device=d._id INNER JOIN rooms AS r ON rd.id_room=r.server_id WHERE r._id=? ORDER BY
     * d.name.
     */
    public final String buildRoomDevicesQuery(String[] projection, String selection, String order){
        String restrictedQuery = "SELECT ";
        for(int i = 0; i < projection.length; i++){
            if(i == 0){
                // Every dot in a column becomes an underscore in its alias, so callers read
                // results by names such as r_name; projection entries should be qualified with rd,
                // d or r because the joined tables share column names such as _id and name, and
                // SQLite rejects ambiguous names.
                restrictedQuery += projection[i] + " AS " + projection[i].replace(".", "_");
            }else{
                restrictedQuery += "," + projection[i] + " AS " + projection[i].replace(".", "_");
            }
        }
        // Always appended so the cursor carries an _id column taken from the room_devices row,
        // which Android cursor adapters require.
        restrictedQuery +=",rd._id";

        restrictedQuery += " FROM room_devices AS rd";
        // Inner joins return only placements whose device and room rows both exist; id_device is
        // matched against devices._id while id_room is matched against rooms.server_id, not
        // rooms._id.
        restrictedQuery += " INNER JOIN devices AS d ON rd.id_device=d._id";
        restrictedQuery += " INNER JOIN rooms AS r ON rd.id_room=r.server_id";

        // selection and order are pasted into the SQL as given, so they must use the rd, d and r
        // aliases too.
        if(selection != null){
            restrictedQuery += " WHERE " + selection;
        }

        if(order != null){
            restrictedQuery += " ORDER BY " + order;
        }

        return restrictedQuery;
    }

    /**
     * Same construction as buildRoomDevicesQuery, joining room_scenes (rs) to scenes (s) and rooms
     * (r) for code 26; projection entries should be qualified with rs, s or r and come back
     * aliased with underscores, such as s_name.
     */
    public final String buildRoomScenesQuery(String[] projection, String selection, String order){
        String restrictedQuery = "SELECT ";
        for(int i = 0; i < projection.length; i++){
            if(i == 0){
                restrictedQuery += projection[i] + " AS " + projection[i].replace(".", "_");
            }else{
                restrictedQuery += "," + projection[i] + " AS " + projection[i].replace(".", "_");
            }
        }
        // Supplies the cursor's _id from the room_scenes row, as rd._id does for room devices.
        restrictedQuery +=",rs._id";

        restrictedQuery += " FROM room_scenes AS rs";
        restrictedQuery += " INNER JOIN scenes AS s ON rs.id_scene=s._id";
        // As with devices, id_room is matched against rooms.server_id, while id_scene is matched
        // against scenes._id.
        restrictedQuery += " INNER JOIN rooms AS r ON rs.id_room=r.server_id";

        if(selection != null){
            restrictedQuery += " WHERE " + selection;
        }

        if(order != null){
            restrictedQuery += " ORDER BY " + order;
        }

        return restrictedQuery;
    }
    
    /**
     * Reports whether table has columnName by reading the column names of a SELECT * cursor,
     * without stepping through any rows; getColumnIndex gives -1 for an absent name. The table
     * must already exist, otherwise rawQuery throws. onUpgrade guards each ALTER TABLE with this
     * check so rerunning it never adds a column twice.
     */
    public final boolean columnExists(SQLiteDatabase db, String table, String columnName) {
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        if (c != null) {
            if (c.getColumnIndex(columnName) != -1) {
                c.close();
                return true;
            } else {
                c.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Opens the file temp.db at schema version 163: SQLiteOpenHelper calls onCreate for a new file
     * and onUpgrade when the stored version is lower; a higher stored version reaches the default
     * onDowngrade, which throws.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{

        public DatabaseHelper(Context context) {
            super(context, "temp.db", null, 163);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses "if not exists", which lets onUpgrade call this method to
            // rebuild the tables it dropped while leaving retained tables and their rows
            // untouched. rooms.server_id is unique, which is what makes replace in insert act per
            // server id.
            db.execSQL("create table if not exists rooms (_id integer primary key autoincrement," +
                    "name text not null,server_id text unique, floorplan text, temp_source integer, type text, elanIp text," +
                    " elan_mac text, elan_type text, isCloud boolean, jsonInfo text);");

            db.execSQL("create table if not exists devices (_id integer primary key autoincrement," +
                    " name text not null, type text, server_id text unique, product_type text, elan_ip text, elan_mac text," +
                    " product text, vendor text, description text, address text, state blob, actions blob, actionsInfo text, oldState blob," +
                    " favourite boolean default 0, primaryActions text, secondaryActions text, schedule text," +
                    " holiday_schedule text, heatingDevices text, coolingDevices text, temperatureSensor blob," +
                    " temperatureOffset real, temperatureOffsetOut real, zone blob, combiMaxTemp real," +
                    " isWidget boolean, styleControll text, isCloud boolean, jsonInfo text);");

            // id_room is text because the join queries match it against rooms.server_id; id_device
            // holds a devices._id.
            db.execSQL("create table if not exists room_devices (_id integer primary key autoincrement," +
                    "id_room text not null, coordx real, coordy real, id_device integer);");

            // Apart from _id this table declares no unique column, so replace-style inserts into
            // it only overwrite when an _id is supplied.
            db.execSQL("create table if not exists elan (_id integer primary key  autoincrement, ip text, " +
                    "name text, mac_address text, port integer, fw_version string, hw_version integer," +
                    " isSelected boolean, api_version string, changes_counter integer, ws_url text, configuration_url text," +
                    " devices_url text, rooms_url text, floorplan_url text, scenes_url text, ir_url text, energy_url text, giom_url text, temperature_url text," +
                    " active_energy boolean, active_giom boolean, temp_sources text, temp_schedules text, elan_type text, isAvailable boolean, fw_type string, isRfpm boolean," +
                    " lastAuthRefresh int, authToken text, password text, username text, currentTime text, timezone int, rememberPassword boolean, weatherData text, " +
                    "isCloud boolean);");

            db.execSQL("create table if not exists scenes (_id integer primary key autoincrement," +
                    " name text not null, actions blob,  server_id text unique, elan_ip text, elan_mac text, isWidget boolean, isCloud boolean," +
                    " cloudActions blob, position integer, address integer, icon_type integer, scene_id integer, jsonInfo text);");

            db.execSQL("create table if not exists floorplans (_id integer primary key autoincrement," +
                    " name text not null unique, url text);");

            db.execSQL("create table if not exists productTypes (_id integer primary key autoincrement," +
                    " name text not null unique);");

            db.execSQL("create table if not exists deviceTypes (_id integer primary key autoincrement," +
                    " name text not null unique);");

            db.execSQL("create table if not exists cameras (_id integer primary key  autoincrement," +
                    "name text not null unique," +
                    "user_name text," +
                    "password text," +
                    "stream text," +
                    "left text," +
                    "right text," +
                    "up text," +
                    "down text," +
                    "zoom_in text," +
                    "zoom_out text," +
                    "video text, " +
                    "rawUrl text, " +
                    "type text, " +
                    "audio text);");

            db.execSQL("create table if not exists roomTypes (_id integer primary key autoincrement, name text not null unique);");

            db.execSQL("create table if not exists heatSource (_id integer primary key autoincrement, name text, " +
                    "source_type text, areas text, server_id text unique, device text, elan_ip text, elan_mac text, continuous_regulation boolean, percent integer);");

            db.execSQL("create table if not exists tempSchedule (_id integer primary key autoincrement, name text," +
                    " hysteresis real, modes text, server_id text unique, schedule text, elan_ip text, elan_mac text);");

            // sipName is unique and insert uses a plain insert for this table, so duplicates are
            // refused rather than replaced.
            db.execSQL("create table if not exists doorbell " +
                    "(_id integer primary key  autoincrement, " +
                    "type integer, " +
                    "name text, " +
                    "sipName text unique, " +
                    "url text, " +
                    "username text, " +
                    "password text," +
                    " switchCode integer, " +
                    "deviceType integer, " +
                    "doorlock text);");

            db.execSQL("create table if not exists ips (_id integer primary key  autoincrement, port integer, " +
                    "ip text, name text unique, isCu boolean, isSelected boolean, password text);");

            db.execSQL("create table if not exists deviceSchedule (_id integer primary key autoincrement, " +
                    "name text, modes text, server_id text unique, schedule text, type text, devices text, elanIP text, " +
                    "elan_mac text, isCloud boolean, position integer, jsonInfo text);");

            db.execSQL("create table if not exists energy_devices (_id integer primary key autoincrement," +
                    " name text, originalName text, uniqueId text, units text, energyType text, actualValue text, vExport text, firmware text, address text, price real," +
                    " isUsed boolean, type text, tarif text, unitType text, divider real, offset real, offsetId blob, flag text, priority integer, indexMeasureUnit integer," +
                    " dayValues blob, weekValues blob, monthValues blob, yearValues blob, hourValues blob, repeatHistoryDownload boolean, " +
                    "yesterdayOrTomorrowHoursValues blob, lastValues blob, dayPrices blob, weekPrices blob, monthPrices blob, yearPrices blob, hourPrices blob," +
                    " yesterdayOrTomorrowHoursPrices blob, actualValues blob, dayPreviousValues blob, dayPreviousPrices blob);");

            // Holds no unique key other than _id, so rows accumulate unless callers delete them.
            db.execSQL("create table if not exists energy_history (_id integer primary key autoincrement," +
                    " deviceUID text, dateInMilis long, historyData text)");

            db.execSQL("create table if not exists cloud_devices (_id integer primary key autoincrement," +
                    " position integer, name text not null, fw_version text not null, api_version text not null, mac_address text not null," +
                    " isSelected boolean, canEditScene boolean);");

            db.execSQL("create table if not exists cloud_rooms (_id integer primary key autoincrement," +
                    " position integer, name text not null, mac_address text not null, type text, server_id text unique);");

            db.execSQL("create table if not exists cloud_room_devices " +
                    "(_id integer primary key autoincrement, position integer, name text not null, room_name text not null," +
                    " mac_address text not null, type text, icon_type text, states blob, old_states blob, addresses blob," +
                    " read_only boolean, isWidget boolean, server_id text unique);");

            db.execSQL("create table if not exists cloud_scenes (_id integer primary key autoincrement, " +
                    "position integer, name text not null, address integer, icon_type integer, mac_address text not null, isWidget boolean);");

            // name is the unique key, giving one row per setting; only the typed value column that
            // a caller fills is meaningful.
            db.execSQL("create table if not exists settings_helper (_id integer primary key autoincrement, name text not null unique," +
                    " string_value text, bool_value boolean, int_value integer, real_value real);");

            db.execSQL("create table if not exists cloud_accounts (_id integer primary key autoincrement, username text not null unique, password text not null, disabled boolean);");

            db.execSQL("create table if not exists sceneTypes (_id integer primary key autoincrement, name text not null unique);");

            // Same layout as room_devices, with id_scene holding a scenes._id for the join in
            // buildRoomScenesQuery.
            db.execSQL("create table if not exists room_scenes (_id integer primary key autoincrement," +
                    "id_room text not null, coordx real, coordy real, id_scene integer);");

            db.execSQL("create table if not exists energy_prices " +
                    "(_id integer primary key autoincrement, " +
                    "energy_type integer, " +
                    "fromTime long, " +
                    "toTime long, " +
                    "price real," +
                    " t1 real, " +
                    "t2 real, " +
                    "t3 real," +
                    " t4 real, " +
                    "defaultPrice real, " +
                    "idDevices blob, " +
                    "cold_price real, " +
                    "hot_price real, " +
                    "gas_price real," +
                    " idDevicesT1 blob, " +
                    "idDevicesT2 blob, " +
                    "idDevicesT3 blob, " +
                    "idDevicesT4 blob, " +
                    "pricesArray text);");
        }

        /**
         * Runs in a fixed order: two stored preference values are reset, nine tables are dropped,
         * three tables are emptied, missing columns are added to the retained tables, and onCreate
         * finally recreates every table that is now absent. Rows in the dropped tables are lost on
         * every upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both preference keys are rewritten on every upgrade, before any schema change,
            // regardless of oldVersion.
            Preferences.INSTANCE.write("config_counter", Integer.valueOf(-1));
            Preferences.INSTANCE.write("CONFIGURATION_URL", "");
            // These tables are rebuilt empty by the onCreate call at the end, so they pick up
            // their current schema without needing ALTER statements.
            db.execSQL("DROP TABLE IF EXISTS energy_devices");
            db.execSQL("DROP TABLE IF EXISTS energy_history");
            db.execSQL("DROP TABLE IF EXISTS energy_prices");
            db.execSQL("DROP TABLE IF EXISTS cloud_rooms");
            db.execSQL("DROP TABLE IF EXISTS cloud_room_devices");
            db.execSQL("DROP TABLE IF EXISTS cloud_devices");
            db.execSQL("DROP TABLE IF EXISTS cloud_scenes");
            db.execSQL("DROP TABLE IF EXISTS cloud_accounts");
            db.execSQL("DROP TABLE IF EXISTS room_scenes");

            // The constructor always passes 163, so newVersion is always 163 here and this block
            // runs on every upgrade: rooms, devices and room_devices are emptied and every elan
            // row gets changes_counter 0.
            if(newVersion == 163){
                db.execSQL("DELETE FROM rooms");
                db.execSQL("DELETE FROM devices");
                db.execSQL("DELETE FROM room_devices");
                db.execSQL("UPDATE elan SET changes_counter=0");
            }
            // onCreate cannot add columns to a table that already exists, so each column
            // introduced into a retained table needs its own check and ALTER here. SQLite only
            // accepts ADD with NOT NULL when a default is given, so existing rows receive 0.
            if(!columnExists(db, "heatSource", "continuous_regulation")){
                db.execSQL("ALTER TABLE heatSource ADD continuous_regulation boolean NOT NULL DEFAULT(0)");
            }

            if(!columnExists(db, "heatSource", "percent")){
                db.execSQL("ALTER TABLE heatSource ADD percent integer");
            }
            // Each table named in these checks must exist in the old file, because columnExists
            // throws on a missing table.
            if (!columnExists(db, "rooms", "elan_mac")) {
                db.execSQL("ALTER TABLE rooms ADD elan_mac text");
            }
            if (!columnExists(db, "devices", "elan_mac")) {
                db.execSQL("ALTER TABLE devices ADD elan_mac text");
            }
            if (!columnExists(db, "scenes", "elan_mac")) {
                db.execSQL("ALTER TABLE scenes ADD elan_mac text");
            }
            if (!columnExists(db, "heatSource", "elan_mac")) {
                db.execSQL("ALTER TABLE heatSource ADD elan_mac text");
            }
            if (!columnExists(db, "tempSchedule", "elan_mac")) {
                db.execSQL("ALTER TABLE tempSchedule ADD elan_mac text");
            }
            if (!columnExists(db, "deviceSchedule", "elan_mac")) {
                db.execSQL("ALTER TABLE deviceSchedule ADD elan_mac text");
            }
            if(!columnExists(db, "elan", "username")){
                db.execSQL("ALTER TABLE elan ADD username text");
            }
            if(!columnExists(db, "elan", "currentTime")){
                db.execSQL("ALTER TABLE elan ADD currentTime text");
            }
            if(!columnExists(db, "elan", "timezone")){
                db.execSQL("ALTER TABLE elan ADD timezone int");
            }
            if(!columnExists(db, "elan", "rememberPassword")){
                db.execSQL("ALTER TABLE elan ADD rememberPassword boolean");
            }
            if(!columnExists(db, "elan", "weatherData")){
                db.execSQL("ALTER TABLE elan ADD weatherData text");
            }
            if (!columnExists(db, "doorbell", "deviceType")) {
                db.execSQL("ALTER TABLE doorbell ADD deviceType integer");
            }
            if(!columnExists(db, "doorbell", "doorlock")){
                db.execSQL("ALTER TABLE doorbell ADD doorlock text");
            }
            if(!columnExists(db, "scenes", "isCloud")){
                db.execSQL("ALTER TABLE scenes ADD isCloud boolean");
            }
            if(!columnExists(db, "scenes", "cloudActions")){
                db.execSQL("ALTER TABLE scenes ADD cloudActions blob");
            }
            if(!columnExists(db, "scenes", "position")){
                db.execSQL("ALTER TABLE scenes ADD position integer");
            }
            if(!columnExists(db, "scenes", "address")){
                db.execSQL("ALTER TABLE scenes ADD address integer");
            }
            if(!columnExists(db, "scenes", "icon_type")){
                db.execSQL("ALTER TABLE scenes ADD icon_type integer");
            }
            if(!columnExists(db, "scenes", "scene_id")){
                db.execSQL("ALTER TABLE scenes ADD scene_id integer");
            }
            if(!columnExists(db, "deviceSchedule", "isCloud")){
                db.execSQL("ALTER TABLE deviceSchedule ADD isCloud boolean");
            }
            if(!columnExists(db, "deviceSchedule", "position")){
                db.execSQL("ALTER TABLE deviceSchedule ADD position integer");
            }
            if(!columnExists(db, "rooms", "isCloud")){
                // Existing rooms receive isCloud 0 through the default, and the same holds for
                // devices and elan below.
                db.execSQL("ALTER TABLE rooms ADD isCloud boolean NOT NULL DEFAULT(0)");
            }
            if(!columnExists(db, "devices", "isCloud")){
                db.execSQL("ALTER TABLE devices ADD isCloud boolean NOT NULL DEFAULT(0)");
            }
            if(!columnExists(db, "elan", "isCloud")){
                db.execSQL("ALTER TABLE elan ADD isCloud boolean NOT NULL DEFAULT(0)");
            }
            if(!columnExists(db, "rooms", "jsonInfo")){
                db.execSQL("ALTER TABLE rooms ADD jsonInfo text");
            }
            if(!columnExists(db, "devices", "jsonInfo")){
                db.execSQL("ALTER TABLE devices ADD jsonInfo text");
            }
            if(!columnExists(db, "scenes", "jsonInfo")){
                db.execSQL("ALTER TABLE scenes ADD jsonInfo text");
            }
            if(!columnExists(db, "deviceSchedule", "jsonInfo")){
                db.execSQL("ALTER TABLE deviceSchedule ADD jsonInfo text");
            }
            // Recreates the nine dropped tables with the current schema and creates any other
            // table still missing; tables that survived keep their rows and the columns added
            // above.
            onCreate(db);
        }
    }
}
