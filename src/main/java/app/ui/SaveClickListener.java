/*
 * Handles the settings save button: it opens a wait dialog through the session manager, then runs
 * the device sync task 2.5 seconds later.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.util.SessionManager;

public class SaveClickListener implements View.OnClickListener
{
  final ActivityOthersSettings settings;
  
  public SaveClickListener(ActivityOthersSettings settings)
  {
    this.settings = settings;
  }
  
  public void onClick(View v)
  {
    SessionManager.INSTANCE.startSession(R.string.addDeviceDialog, settings.getSupportFragmentManager(), "waitDialog");
    
    Log.e(this.getClass().toString(), "SAVE START");
    // The Handler is bound to the looper of the thread handling the click, so the sync task runs
    // on that same thread.
    new Handler().postDelayed(new DeviceSyncTask(this), 2500L);
  }
}
