package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

class SettingsReceiver2 extends BroadcastReceiver {
private final ActivityOthersSettings settings;

  SettingsReceiver2(ActivityOthersSettings settings) {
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
