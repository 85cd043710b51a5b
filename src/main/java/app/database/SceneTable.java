/*
 * Persists Scene objects in the scenes table, keyed by server_id, and marks each row as cloud or
 * local through isCloud. On save, action arrays become blobs through DeviceTable.serialize, and
 * readCursor turns them back with DeviceTable.deserialize. save upserts through existsByServerId.
 * The loaders, the finders and readCursor share one column set, and the delete helpers remove rows
 * by server id, elan_ip, elan_mac, scene number or cloud flag.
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

import app.device.ActionCommand;
import app.device.Device2;
import app.device.EmptyPayload;
import app.device.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneTable implements BaseColumns {

	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/scenes");

	public static void save(Scene scene) {
		ContentValues values = new ContentValues();
		values.put("actions", DeviceTable.serialize(scene.commands));
		values.put("name", scene.label);
		values.put("server_id", scene.id);
		values.put("elan_ip", scene.sceneName);
		values.put("position", scene.sceneFlags);
		values.put("address", scene.address);
		// The icon is stored as its ordinal, and readCursor indexes SceneIcon.values() with it, so
		// reordering the enum changes which icon stored rows show.
		values.put("icon_type", scene.icon.ordinal());
		values.put("scene_id", scene.sceneIdNumber);
		// sceneKey, sceneActions and name are written only when non-null, so an update leaves the
		// stored values of these columns untouched.
		if (scene.sceneKey != null) {
			values.put("elan_mac", scene.sceneKey);
		}
		values.put("isCloud", scene.enabled);
		if (scene.sceneActions != null) {
			values.put("cloudActions", DeviceTable.serialize(scene.sceneActions));
		}
		if (scene.name != null) {
			values.put("jsonInfo", scene.name);
		}
		// Upsert keyed by server_id. isWidget is set only on insert, so re-saving an existing
		// scene keeps the widget flag that setWidget stored.
		if (existsByServerId(scene.id)) {
			Application.getAppContentResolver().update(uri, values, "server_id=?", new String[]{String.valueOf(scene.id)});
		} else {
			values.put("isWidget", scene.active);
			Application.getAppContentResolver().insert(uri, values);
		}
	}

	public static void deleteByElanIp(String str) {
		Application.getAppContentResolver().delete(uri, "elan_ip=?", new String[]{str});
	}

	public static void deleteByElanMac(String str) {
		// Removes only cloud rows (isCloud=1) with the given MAC; local scenes with the same MAC
		// stay.
		Application.getAppContentResolver().delete(uri, "elan_mac=? AND isCloud=1", new String[]{str});
	}

	public static Scene findByServerId(String str) {
		Scene scene;
		Cursor query = Application.getAppContentResolver().query(uri, null, "server_id=?", new String[]{str}, null);
		if (query != null) {
			// With no matching row, or a null cursor, callers get an empty new Scene rather than
			// null.
			scene = query.moveToFirst() ? readCursor(query) : new Scene();
			query.close();
		} else {
			scene = new Scene();
		}
		return scene;
	}

	public static Scene[] findByElanIp(String str) {
		Cursor query = Application.getAppContentResolver().query(uri, null, "elan_ip=?", new String[]{String.valueOf(str)}, null);
		// The array is sized by the row count and filled by cursor position, so index i holds row
		// i.
		Scene[] sceneArr = new Scene[query.getCount()];
		if (query.moveToFirst()) {
			do {
				sceneArr[query.getPosition()] = readCursor(query);
			} while (query.moveToNext());
		}
		return sceneArr;
	}

	public static boolean existsByServerId(String str) {
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"server_id"}, "server_id=?", new String[]{String.valueOf(str)}, null);
		try {
			return query.moveToFirst();
		} finally {
			query.close();
		}
	}

	public static List<Scene> findByCloud(boolean z) {
		ArrayList arrayList = new ArrayList();
		// The flag is written as a literal 1 or 0, the integer form that readCursor tests with >
		// 0.
		Cursor query = Application.getAppContentResolver().query(uri, null, "isCloud=" + (z ? "1" : "0"), null, null);
		try {
			while (query.moveToNext()) {
				arrayList.add(readCursor(query));
			}
			query.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	public static void updateWidget(boolean z, long j) {
		ContentValues values = new ContentValues();
		values.put("isWidget", z);
		Application.getAppContentResolver().update(uri, values, "_id=" + j, null);
	}

	public static CursorLoader newLoader(Context context) {
		// The projection leaves out isWidget, so scenes read from this loader keep active at its
		// default; for this reason readCursor checks whether each optional column is present.
		return new CursorLoader(context, uri, new String[]{"name", "actions", "elan_ip", "server_id", "_id", "isCloud", "cloudActions", "address", "icon_type", "position", "elan_mac", "scene_id", "jsonInfo"}, null, null, "name ASC");
	}

	public static CursorLoader newLoaderForDevices(Context context, boolean z) {
		String[] strArr = new String[]{"name", "actions", "elan_ip", "server_id", "_id", "isCloud", "cloudActions", "address", "icon_type", "position", "elan_mac", "scene_id", "jsonInfo"};
		String str = "";
		String[] strArr2 = null;
		// For cloud scenes, an OR group over the selected devices' MAC addresses is put in front.
		// With two devices the selection becomes (elan_mac=? OR elan_mac=?) AND isCloud=1, with
		// the two MACs as arguments.
		if (z) {
			// Limit cloud scenes to the MAC addresses of the selected devices
			strArr2 = new String[ElanDao.getCloudSelected().size()];
			// When no devices are selected, the prefix stays empty and the selection is just
			// isCloud=1, with an empty argument array.
			if (strArr2.length > 0) {
				Iterator<Device2> it = ElanDao.getCloudSelected().iterator();
				String str2 = "(";
				int i = 0;
				while (it.hasNext()) {
					strArr2[i] = it.next().mac;
					i++;
					str2 = str2 + "elan_mac=? OR ";
				}
				// Cuts the trailing " OR " left by the loop before closing the group.
				if (str2.contains(" OR ")) {
					str2 = str2.substring(0, str2.lastIndexOf(" OR "));
				}
				str = str2 + ") AND ";
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		sb.append("isCloud");
		sb.append("=");
		sb.append(z ? "1" : "0");
		return new CursorLoader(context, uri, strArr, sb.toString(), strArr2, "name ASC");
	}

	public static void deleteByServerId(String str) {
		Application.getAppContentResolver().delete(uri, "server_id=?", new String[]{str});
	}

	public static void deleteByScene(int i, String str) {
		Application.getAppContentResolver().delete(uri, "scene_id=" + i + " AND elan_mac=?", new String[]{str});
	}

	public static void deleteByCloud(boolean z) {
		Application.getAppContentResolver().delete(uri, "isCloud=" + (z ? "1" : "0"), null);
	}

	public static Scene readCursor(Cursor cursor) {
		Scene scene = new Scene();
		scene.id = cursor.getString(cursor.getColumnIndex("server_id"));
		scene.label = cursor.getString(cursor.getColumnIndex("name"));
		scene.address = cursor.getInt(cursor.getColumnIndex("address"));
		scene.icon = Scene.SceneIcon.values()[cursor.getInt(cursor.getColumnIndex("icon_type"))];
		scene.sceneFlags = cursor.getInt(cursor.getColumnIndex("position"));
		scene.sceneIdNumber = cursor.getInt(cursor.getColumnIndex("scene_id"));
		if (cursor.getColumnIndex("elan_ip") != -1) {
			scene.sceneName = cursor.getString(cursor.getColumnIndex("elan_ip"));
		}
		if (cursor.getColumnIndex("_id") != -1) {
			scene.sceneId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		if (cursor.getColumnIndex("isWidget") != -1) {
			scene.active = cursor.getInt(cursor.getColumnIndex("isWidget")) > 0;
		}
		if (cursor.getColumnIndex("elan_mac") != -1) {
			scene.sceneKey = cursor.getString(cursor.getColumnIndex("elan_mac"));
		}
		if (cursor.getColumnIndex("isCloud") != -1) {
			scene.enabled = cursor.getInt(cursor.getColumnIndex("isCloud")) > 0;
		}
		if (cursor.getColumnIndex("jsonInfo") != -1) {
			scene.name = cursor.getString(cursor.getColumnIndex("jsonInfo"));
		}
		try {
			// If deserializing the actions fails, the error is printed and commands stays unset,
			// and the scene is still returned.
			scene.commands = (ActionCommand[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("actions")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		scene.sceneActions = (EmptyPayload[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex("cloudActions")));
		return scene;
	}

	public static Scene[] findWidgets(ContentResolver contentResolver, boolean z) {
		// Returns only rows flagged as widgets that also match the cloud flag, in an array indexed
		// by cursor position.
		Cursor query = contentResolver.query(uri, null, "isWidget=1 AND isCloud=" + (z ? "1" : "0"), null, null);
		Scene[] sceneArr = new Scene[query.getCount()];
		if (query.moveToFirst()) {
			do {
				sceneArr[query.getPosition()] = readCursor(query);
			} while (query.moveToNext());
		}
		return sceneArr;
	}

	public static void setWidget(boolean z, long j) {
		updateWidget(z, j);
	}

	/**
	 * Deletes local scenes whose server_id is none of the given ids. With ids a and b the
	 * selection is server_id!=? AND isCloud=0 AND server_id!=? AND isCloud=0, with arguments a and
	 * b. An empty list falls back to isCloud=0, which removes every local scene. Cloud rows are
	 * never touched.
	 */
	public static void deleteLocalNotIn(ArrayList<String> arrayList) {
		String str = "";
		for (String str2 : arrayList) {
			str = str + "server_id!=? AND isCloud=0 AND ";
		}
		if (str.contains(" AND ")) {
			str = str.substring(0, str.lastIndexOf(" AND "));
		} else {
			str = "isCloud=0";
		}
		Application.getAppContentResolver().delete(uri, str, (String[]) arrayList.toArray(new String[0]));
	}

	/**
	 * Same pattern without the cloud filter: each scene's id becomes one server_id!=? term, joined
	 * by AND, so rows whose server_id matches none in the list are deleted.
	 */
	public static void deleteNotIn(List<Scene> list) {
		ArrayList arrayList = new ArrayList();
		for (Scene scene : list) {
			arrayList.add(scene.id);
		}
		String str = "";
		for (Scene scene2 : list) {
			str = str + "server_id!=? AND ";
		}
		if (str.contains(" AND ")) {
			str = str.substring(0, str.lastIndexOf(" AND "));
		}
		Application.getAppContentResolver().delete(uri, str, (String[]) arrayList.toArray(new String[0]));
	}
}
