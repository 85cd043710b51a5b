/*
 * Dialog button handler that appends ":8000" to the cameraId of the activity's camera and shows
 * the result in the cameraAddress view. Each click appends again, so a second click gives two
 * ":8000" suffixes.
 */
package app.camera.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;

public class AddPortOnClickListener implements DialogInterface.OnClickListener {
    public final ActivityCamerasSettings activity;

    public AddPortOnClickListener(ActivityCamerasSettings activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      ActivityCamerasSettings.getCamera(activity).cameraId = ActivityCamerasSettings.getCamera(activity).cameraId + ":8000";
      TextView cameraAddress = activity.findViewById(R.id.cameraAddress);
      cameraAddress.setText(ActivityCamerasSettings.getCamera(activity).cameraId);
    }
  }
