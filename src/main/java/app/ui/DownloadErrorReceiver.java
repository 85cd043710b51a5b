/*
 * Broadcast receiver for the login form that handles a failed cloud data download. It stops the
 * current session and shows a short download-error toast using the application context. The
 * intent's contents are not read.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;

import app.util.SessionManager;

public class DownloadErrorReceiver extends BroadcastReceiver{

    public final ActivityAppLoginForm loginForm;

    public DownloadErrorReceiver(ActivityAppLoginForm loginForm){
        this.loginForm = loginForm;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.stopSession();
		Toast.makeText(Application.getInstance(), R.string.downloadingNewDataErrorCloud, Toast.LENGTH_SHORT).show();
	}
}
