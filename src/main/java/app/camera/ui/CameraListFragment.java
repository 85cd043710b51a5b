/*
 * Shows cameras from the camera table in a grid. A cursor loader from CameraTable.newLoader feeds
 * rows into the inner CursorAdapter. The adapter turns each row into a Camera, picks which
 * sub-view of the item layout to show by camera type, and stores the Camera as the item view's
 * tag. Tapping an item reads that tag back and starts ActivityCamera with a one-element list under
 * the "cameras" extra. The ImageLoader2 in presenter is created in U and shut down in T, and
 * whiteTheme chooses the item layout.
 */
package app.camera.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.CameraTable;
import app.device.Camera;
import app.network.ImageLoader2;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.camera.ActivityCamera;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;

public class CameraListFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
  public CameraAdapter adapter;
  public GridView cameraGrid;
  /**
   * Recreated on each call to U and shut down in T; rows in the image branch call display on it,
   * so it has to be non-null by the time they bind.
   */
  public ImageLoader2 presenter;
  /**
   * Read from Preferences in a(LayoutInflater, ...) before the adapter exists, and decides which
   * item layout b inflates.
   */
  public boolean whiteTheme = false;

  /**
   * Binds rows that CameraTable.readCursor can decode; it is created without a cursor and only
   * receives one through the loader callbacks below.
   */
  class CameraAdapter extends android.support.v4.widget.CursorAdapter {
    public LayoutInflater inflater;

    public CameraAdapter(Context context) {
      // Starts with a null cursor and false as the third argument, so the grid stays empty until a
      // loader result is passed in.
      super(context, null, false);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public void a(View view, Context context, Cursor cursor) {
      // Each row is decoded into a full Camera, which is also kept as the view's tag for the click
      // handler.
      Camera camera = CameraTable.readCursor(cursor);

      TextView name = (TextView) view.findViewById(R.id.itemCamerasName);
      name.setText(camera.label);

      // Item views can be reused for other rows, so each branch sets the visibility of the
      // sub-views it relies on rather than trusting the inflated state.
      if (camera.cameraType == Camera.CameraType.Foscam) {
        view.findViewById(R.id.itemCameraFoscam).setVisibility(View.VISIBLE);
        view.findViewById(R.id.itemCameraImage).setVisibility(View.GONE);
        view.findViewById(R.id.itemRTSP).setVisibility(View.GONE);
        view.findViewById(R.id.hikvisionView).setVisibility(View.GONE);
      } else if (camera.cameraType == Camera.CameraType.RTSP) {
        view.findViewById(R.id.itemCameraFoscam).setVisibility(View.GONE);
        view.findViewById(R.id.itemCameraImage).setVisibility(View.GONE);
        view.findViewById(R.id.itemRTSP).setVisibility(View.VISIBLE);
        view.findViewById(R.id.hikvisionView).setVisibility(View.GONE);
        TextView rtspTitle = (TextView) view.findViewById(R.id.itemRTSPTitle);
        // RTSP and Hikvision cameras share the itemRTSP block and differ only in the title text
        // set here.
        rtspTitle.setText("RTSP");
      } else if (camera.cameraType == Camera.CameraType.Hikvision) {
        view.findViewById(R.id.itemCameraFoscam).setVisibility(View.GONE);
        view.findViewById(R.id.itemCameraImage).setVisibility(View.GONE);
        view.findViewById(R.id.itemRTSP).setVisibility(View.VISIBLE);
        TextView rtspTitle = (TextView) view.findViewById(R.id.itemRTSPTitle);
        rtspTitle.setText(CameraListFragment.this.a(R.string.camera_type_hikvision));


      }
      else {
        // Any type not matched above, Foscam, RTSP or Hikvision, gets a still image that presenter
        // loads into itemCameraImage.
        view.findViewById(R.id.itemCameraFoscam).setVisibility(View.GONE);
        view.findViewById(R.id.itemCameraImage).setVisibility(View.VISIBLE);
        view.findViewById(R.id.itemRTSP).setVisibility(View.GONE);
        view.findViewById(R.id.hikvisionView).setVisibility(View.GONE);
        ImageView image = (ImageView) view.findViewById(R.id.itemCameraImage);
        presenter.display(camera, image);
      }

      // onItemClick casts this tag back to Camera, so every bound view must carry one.
      view.setTag(camera);
    }

    @Override
    public View b(Context context, Cursor cursor, ViewGroup parent) {
      // The layout follows whiteTheme as it was when the row was inflated.
      return inflater.inflate(whiteTheme ? R.layout.white_item_cameras : R.layout.item_cameras, parent, false);
    }
  }

  @Override
  public void T() {
    super.T();
    presenter.shutdown();
  }

  @Override
  public void U() {
    super.U();
    // The loader id 0 is not checked by onCreateLoader, which builds the same camera loader for
    // any id.
    u().a(0);
    u().a(0, null, this);
    // A fresh ImageLoader2 replaces the one that T shut down.
    presenter = new ImageLoader2();
  }

  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // id and args are ignored; the loader always comes from CameraTable.newLoader.
    return CameraTable.newLoader(h());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // ActivityCamera is given a list, which here always holds just the tapped camera.
    ArrayList<Camera> list = new ArrayList<Camera>();
    Camera camera = (Camera) view.getTag();
    list.add(camera);
    a(new Intent(h(), ActivityCamera.class).putParcelableArrayListExtra("cameras", list));
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstaceState) {
    // Read before the adapter is built, so even the first rows inflate with the chosen layout.
    whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
    View rootView = inflater.inflate(R.layout.fragment_cameras, container, false);
    adapter = new CameraAdapter(h());
    cameraGrid = (GridView) rootView.findViewById(R.id.cameraGrid);
    cameraGrid.setOnItemClickListener(this);
    cameraGrid.setAdapter(adapter);
    // Tablets get two columns; otherwise the grid keeps whatever column count its layout sets.
    if (Application.isTablet()) {
      cameraGrid.setNumColumns(2);
    }

    return rootView;
  }

  @Override
  public void a(Loader<Cursor> loader, Cursor cursor) {
    // The loaded cursor goes straight into the adapter through b.
    adapter.b(cursor);
  }

  @Override
  public void a(Loader<Cursor> loader) {
    // On reset the adapter is given null where a(Loader, Cursor) gives it the cursor.
    adapter.b(null);
  }

}
