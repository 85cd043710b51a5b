/*
 * On its broadcast, unregisters the settings screen's receivers and schedules the upload timeout,
 * but only while the screen reports its receivers as registered.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class SettingsReceiver2 extends BroadcastReceiver {
private final ActivityOthersSettings settings;

  public SettingsReceiver2(ActivityOthersSettings settings) {
    super();
    this.settings = settings;
  }

  public void onReceive(Context context, Intent intent)
  {
    if (ActivityOthersSettings.isReceiversRegistered(this.settings))
    {
      this.settings.unregisterReceivers();
      this.settings.scheduleUploadTimeout();
    }
  }
}
