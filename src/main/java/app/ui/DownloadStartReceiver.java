/*
 * Broadcast receiver that, for any intent it gets, starts a SessionManager session. The session
 * shows the downloading-new-data string, is tagged "mDownloadStart" with flag false, and uses the
 * login form's d() value.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import app.util.SessionManager;

public class DownloadStartReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm loginForm;

    public DownloadStartReceiver(ActivityAppLoginForm form) {
        loginForm = form;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, loginForm.d(), "mDownloadStart", false);
    }
}
