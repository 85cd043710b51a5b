/*
 * Starts a waiting session that shows the downloading-new-data message. Five seconds later it runs
 * an RfpmRequestRunnable to request fresh data, whichever button was pressed.
 */
package app.energy.ui;

import android.content.DialogInterface;
import android.os.Handler;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {

    public final DownloadDialog downloadDialog;

    public DownloadConfirmListener(DownloadDialog elektro) {
        downloadDialog = elektro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, downloadDialog.fragment.t(), "wait", true);
        // The Handler posts to the looper of the thread handling the click, so the request is
        // deferred rather than sent at once.
        new Handler().postDelayed(new RfpmRequestRunnable(this), 5000);
    }
}
