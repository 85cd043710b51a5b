/*
 * Runs on the UI thread after a loading broadcast and always stops the refresh indicator. It then
 * shows a long error toast unless the intent's action is "loadingFinished".
 */
package app.util;

import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;

public class LoadingRunnable implements Runnable {

    public final LoadingReceiver receiver;
    public final Intent intent;

    public LoadingRunnable(LoadingReceiver receiver, Intent intent) {

        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {

        LoadingReceiver.getRefreshLayout(receiver).setRefreshing(false);

        // A null intent also counts as a failure.
        if(intent == null || !intent.getAction().equals("loadingFinished")) {
            Toast.makeText(LoadingReceiver.getActivity(receiver), R.string.unexpectedError, Toast.LENGTH_LONG).show();
        }
    }
}
