/*
 * Shows the scene list from a cursor loader and reacts to taps according to the host activity.
 * Inside ActivityScenes a tap opens scene settings and a long press offers deletion, while
 * elsewhere a tap sends the scene action to the cloud. A confirmed delete goes through
 * SceneDeleteRunnable, and three broadcast receivers cover success, failure and a missing scene;
 * refreshScenes and T() unregister them. A successful Volley answer removes the row from
 * SceneTable, restarts ActivityScenes and asks the widget to update, while an error shows a toast.
 */
package cz.dratemex.ihcmarf.scenes;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.util.Preferences;
import app.device.Scene;
import app.network.CloudRequestManager;
import app.database.SceneTable;
import app.scene.ui.SceneDeleteSuccessReceiver;
import app.scene.ui.SceneDeleteFailedReceiver;
import app.scene.ui.SceneDeleteNotExistReceiver;
import app.scene.ui.SceneDeleteRunnable;
import app.picker.DialogUtils;

import org.json.JSONObject;

public class FragScenes extends Fragment implements AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener,
    Response.Listener<JSONObject>, Response.ErrorListener {

  public ListView listView;
  public SceneAdapter adapter;

  /**
   * Set in a(Activity) on attach; it decides between opening settings and sending a scene action
   * on tap, and allows long-press delete only when true.
   */
  public boolean inScenesActivity;

  /**
   * Server id of the scene being deleted, set through setDeletingSceneId; onResponse deletes
   * exactly this id, so it must be set before a success answer arrives.
   */
  public String pendingSceneName;

  public BroadcastReceiver firstReceiver = new SceneDeleteSuccessReceiver(this);
  public BroadcastReceiver secondReceiver = new SceneDeleteFailedReceiver(this);
  public BroadcastReceiver thirdReceiver = new SceneDeleteNotExistReceiver(this);

  public static BroadcastReceiver getDeleteSuccessReceiver(FragScenes fragment) {
    return fragment.firstReceiver;
  }

  public static BroadcastReceiver getDeleteFailReceiver(FragScenes fragment) {
    return fragment.secondReceiver;
  }

  public static BroadcastReceiver getDeleteNotExistsReceiver(FragScenes fragment) {
    return fragment.thirdReceiver;
  }

  public static void setDeletingSceneId(FragScenes fragment, String sceneId) {
    fragment.pendingSceneName = sceneId;
  }

  // the cloud answered a delete: drop the receivers and reload the list
  public void refreshScenes() {
    // The receivers go first, so no further delete broadcast reaches this fragment while the list
    // reloads.
    unregisterReceivers();
    u().b(0, null, this);
  }

  public void unregisterReceivers() {
    // Android throws when unregistering a receiver that is not registered; the catch logs it, and
    // any receiver after the one that threw is not unregistered on that call.
    try {
      h().unregisterReceiver(firstReceiver);
      h().unregisterReceiver(secondReceiver);
      h().unregisterReceiver(thirdReceiver);
    } catch (Exception e) {
      Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
    }
  }

  /**
   * After the superclass call, it also drops the delete receivers, even if no delete answer ever
   * came.
   */
  @Override public void T() {
    super.T();
    unregisterReceivers();
  }

  @Override public void U() {
    super.U();
    u().a(0);
    // Both calls use id 0, and the second passes this fragment, which implements
    // LoaderCallbacks<Cursor>.
    u().a(0, null, this);
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // CLOUD_CONNECTED is read each time a loader is created, so a change only affects a newly
    // created loader.
    return SceneTable.newLoaderForDevices(h(),
        Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"));
  }

  @Override public void onErrorResponse(VolleyError error) {
    // Status 401 shows the admin-privileges message; any other status, or no network response at
    // all, shows the generic cannot-delete message.
    if (error.networkResponse != null) {
      if (error.networkResponse.statusCode == 401) {
        Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(h(), R.string.cannotDeleteScene, Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(h(), R.string.cannotDeleteScene, Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The tag is the Scene that SceneAdapter.a stored when the row was bound.
    Scene scene = (Scene) view.getTag();
    if (scene.enabled) {
      if (!TextUtils.isEmpty(scene.sceneKey)) {

      }
    }

    if (!inScenesActivity) {
      CloudRequestManager.INSTANCE.sendSceneAction(scene.id, "http://" + scene.sceneName + "/api/scenes/");
    } else {
      // The guide flag of the host is passed on to the settings screen.
      if (((ActivityScenes) h()).fromGuide) {
        a(new Intent(h(), ActivitySceneSettings.class).putExtra("scene", scene)
            .putExtra("fromGuide", true));
      } else {
        a(new Intent(h(), ActivitySceneSettings.class).putExtra("scene", scene));
      }
    }
  }

  @Override public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
    final Scene scene = (Scene) view.getTag();

    // Returning false leaves the long press unconsumed outside ActivityScenes.
    if (!inScenesActivity) return false;

    // The prompt is confirm_delete_scene formatted with the scene label; the runnable gets the
    // scene and this fragment in both other positions.
    DialogUtils.showConfirmDialog(h(),
        a(R.string.confirm_delete_scene, scene.label),
        null,
        new SceneDeleteRunnable(this, scene, this));
    return true;
  }

  @Override public void a(Activity activity) {
    super.a(activity);
    inScenesActivity = activity instanceof ActivityScenes;
  }

  @Override public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_rooms, container, false);
    listView = (ListView) view.findViewById(R.id.roomList);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    // Blocking descendant focus keeps focusable row children from taking the touch, so item clicks
    // and long clicks reach the list.
    listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    // The adapter starts with no cursor, and rows appear only once the loader delivers data to
    // a(Loader, Cursor).
    adapter = new SceneAdapter(h());
    listView.setAdapter(adapter);

    return view;
  }

  @Override public void a(Loader<Cursor> loader, Cursor data) {
    adapter.b(data);
  }

  @Override public void a(Loader<Cursor> loader) {
    // The reset callback passes null instead of a cursor.
    adapter.b(null);
  }

  @Override public void onResponse(JSONObject response) {
    // The row is removed before ActivityScenes is started again, so the reopened list no longer
    // shows the deleted scene.
    SceneTable.deleteByServerId(pendingSceneName);
    if (((ActivityScenes) h()).fromGuide) {
      a(new Intent(h(), ActivityScenes.class).putExtra("fromGuide", true));
    } else {
      // With CLEAR_TOP, activities above an existing ActivityScenes in the task are finished;
      // guide mode instead starts one carrying fromGuide.
      a(new Intent(h(), ActivityScenes.class).setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    // An explicit broadcast to ActivityWidget with ACTION_UPDATE_WIDGET, so the widget can reflect
    // the deletion.
    h().sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(
        ActivityWidget.ACTION_UPDATE_WIDGET));
  }

  class SceneAdapter extends CursorAdapter {

    public LayoutInflater inflater;

    public SceneAdapter(Context context) {
      // Created with no cursor and auto-requery off, so data arrives only through the loader
      // callbacks.
      super(context, null, false);
      inflater = LayoutInflater.from(context);
    }

    @Override public void a(View view, Context context, Cursor cursor) {
      Scene scene = SceneTable.readCursor(cursor);

      ((TextView) view.findViewById(R.id.scenesItemText)).setText(scene.label);

      // This tag is what onItemClick and onItemLongClick read back.
      view.setTag(scene);
    }

    @Override public View b(Context context, Cursor cursor, ViewGroup parent) {
      // The same enableWhite preference that picks the ActivityScenes layout, read again for each
      // new row view.
      if (Preferences.INSTANCE.readBoolean(FragScenes.this.a(R.string.enableWhite))) {
        return inflater.inflate(R.layout.white_scenes_item, parent, false);
      } else {
        return inflater.inflate(R.layout.scenes_item, parent, false);
      }
    }
  }
}
