/*
 * Receiver that, on a broadcast, clears the activity's loading flag, shows the
 * downloadingNewDataSuccesfull message dialog, sets inProgress to true and then asks
 * ActivityWidget to refresh.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

public class InstallSuccessReceiver extends BroadcastReceiver {
    public final ActivityElan activity;

    public InstallSuccessReceiver(ActivityElan activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.i(InstallSuccessReceiver.class.toString(), "Installation Succesfull");
        activity.loading = false;
        String string = activity.getString(R.string.downloadingNewDataSuccesfull);
        activity.showMessageDialog(string);
        activity.inProgress = true;

        // The intent names ActivityWidget as its component explicitly and carries
        // ACTION_UPDATE_WIDGET, so only that class receives it; it is sent through the activity
        // after the dialog is shown.
        activity.sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class)
                .setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
   }
}
