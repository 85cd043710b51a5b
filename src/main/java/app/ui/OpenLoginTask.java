/*
 * Subscribes to cloud information, then opens the login form from the owning update check's
 * activity, with the fromLoading extra set to true.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;

class OpenLoginTask
        implements Runnable
{
  private final UpdateCheckRunnable owner;
  
  OpenLoginTask(UpdateCheckRunnable owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    Application.subscribeCloudInformation();
    owner.updateActivity.startActivity(new Intent(owner.updateActivity.getApplication(), ActivityAppLoginForm.class).putExtra("fromLoading", true));
  }
}
