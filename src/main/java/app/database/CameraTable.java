/*
 * Maps Camera objects to and from rows of the cameras table behind the app's content provider,
 * addressed by uri. insertCamera writes each listed field into a fixed column, and readCursor
 * reads each one back from the same column. findAll and the loader list rows sorted by the name
 * column, which holds the label. count2 and findAll use the application-wide content resolver,
 * while insertCamera and deleteById take one from the caller.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraTable implements BaseColumns {
	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/" + "cameras");

	/**
	 * Each field goes into a column whose name differs from the field, for example macAddress into
	 * video and label into name. readCursor uses the same pairs, so a change here needs the
	 * matching change there.
	 */
	public static void insertCamera(ContentResolver contentResolver, Camera camera) {
		ContentValues values = new ContentValues();
		values.put("video", camera.macAddress);
		values.put("name", camera.label);
		values.put("user_name", camera.snapshotUrl);
		values.put("password", camera.mjpegUrl);
		values.put("left", camera.name);
		values.put("right", camera.url);
		values.put("down", camera.username);
		values.put("up", camera.password);
		values.put("zoom_in", camera.path);
		values.put("zoom_out", camera.streamUrl);
		values.put("rawUrl", camera.cameraId);
		// The type is stored as text and parsed back with Camera.CameraType.valueOf, so the stored
		// string must equal a constant's name.
		values.put("type", camera.cameraType.toString());
		values.put("audio", camera.location);
		// A rowId of 0 leaves _id out so the provider assigns one; any other value is written as
		// the row id.
		if (camera.rowId != 0) {
			values.put("_id", camera.rowId);
		}
		contentResolver.insert(uri, values);
	}

	public static int count2() {
		// Asks for a single computed column named count. When the cursor has no first row, the
		// result is 0.
		Cursor cursor = Application.getAppContentResolver().query(uri, new String[]{"count(*) AS count"}, null, null, null);
		try {
			int count;
			if (!cursor.moveToFirst()) {
				count = 0;
			} else {
				count = cursor.getInt(0);
			}
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static CursorLoader newLoader(Context context) {
		return new CursorLoader(context, uri, null, null, null, "name ASC");
	}

	public static void deleteById(long id, ContentResolver contentResolver) {
		contentResolver.delete(uri, "_id=?", new String[]{String.valueOf(id)});
	}

	public static Camera readCursor(Cursor cursor) {
		Camera camera = new Camera();
		camera.label = cursor.getString(cursor.getColumnIndex("name"));
		camera.snapshotUrl = cursor.getString(cursor.getColumnIndex("user_name"));
		camera.mjpegUrl = cursor.getString(cursor.getColumnIndex("password"));
		camera.macAddress = cursor.getString(cursor.getColumnIndex("video"));
		camera.location = cursor.getString(cursor.getColumnIndex("audio"));
		camera.name = cursor.getString(cursor.getColumnIndex("left"));
		camera.url = cursor.getString(cursor.getColumnIndex("right"));
		camera.password = cursor.getString(cursor.getColumnIndex("up"));
		camera.username = cursor.getString(cursor.getColumnIndex("down"));
		camera.path = cursor.getString(cursor.getColumnIndex("zoom_in"));
		camera.streamUrl = cursor.getString(cursor.getColumnIndex("zoom_out"));
		camera.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		camera.cameraId = cursor.getString(cursor.getColumnIndex("rawUrl"));
		camera.cameraType = Camera.CameraType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
		return camera;
	}

	public static List<Camera> findAll() {
		ArrayList arrayList = new ArrayList();
		Cursor query = Application.getAppContentResolver().query(uri, null, null, null, "name ASC");
		while (query.moveToNext()) {
			arrayList.add(readCursor(query));
		}
		query.close();
		return arrayList;
	}
}
