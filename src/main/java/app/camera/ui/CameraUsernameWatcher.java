package app.camera.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;

public class CameraUsernameWatcher implements TextWatcher {
  public final ActivityCamerasSettings activity;

  public CameraUsernameWatcher(ActivityCamerasSettings activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    ActivityCamerasSettings.getCamera(activity).snapshotUrl = s.toString();
  }
}
