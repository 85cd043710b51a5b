/*
 * Dialog button listener that finishes the given settings activity whichever button was pressed,
 * ignoring both the dialog and the button index.
 */
package app.camera.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
  public final ActivityCamerasSettings activity;

  public FinishOnClickListener(ActivityCamerasSettings activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.finish();
  }
}
