/*
 * Broadcast receiver that makes the warning layout of its FragSingleCamera visible whenever any
 * intent arrives, provided getWarningLayout returns non-null for that fragment.
 */
package app.camera.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.camera.FragSingleCamera;

public class ShowCameraReceiver extends BroadcastReceiver {
  public final FragSingleCamera camera;

  public ShowCameraReceiver(FragSingleCamera fragSingleCamera) {
    super();
    camera = fragSingleCamera;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent's action and extras are not inspected.
    if (FragSingleCamera.getWarningLayout(camera) != null) {
      FragSingleCamera.getWarningLayout(camera).setVisibility(View.VISIBLE);
    }
  }
}
