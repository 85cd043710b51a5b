/*
 * Handles a firmware list result by logging it and asking the update activity to schedule a retry,
 * without reading the updates array it receives.
 */
package app.ui;

import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.network.FirmwareUpdate;
import app.network.UpdateChecker;

public class FirmwareListCallback
        implements UpdateChecker.UpdateCallback
{
  private final ActivityAppUpdate activity;

  public FirmwareListCallback(ActivityAppUpdate activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onUpdateResult(FirmwareUpdate[] updates)
  {
    Log.e("downloadLatestFwVersion", "onFirmwareListDownloaded");
    activity.scheduleRetry();
  }
}
