/*
 * Deletes the camera record with the stored id through CameraTable, using the activity's content
 * resolver; it runs on whichever thread executes it.
 */
package app.camera.ui;

import app.database.CameraTable;

import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;

public class RecordDeleteRunnable implements Runnable {
    public final ActivityCamerasSettings settings;
    public final long id;

    public RecordDeleteRunnable(ActivityCamerasSettings settings, long id) {
      this.settings = settings;
      this.id = id;
    }

    @Override
    public void run() {
      CameraTable.deleteById(id, settings.getContentResolver());
    }
  }
