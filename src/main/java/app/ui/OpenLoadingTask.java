/*
 * Runnable that starts ActivityAppLoading from the start activity with a plain intent carrying no
 * flags or extras.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoading;
import cz.dratemex.ihcmarf.activity.ActivityStart;

public class OpenLoadingTask implements Runnable {
    public final  ActivityStart activity;


    public  OpenLoadingTask(ActivityStart field) {

        activity = field;

    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, ActivityAppLoading.class));
    }
}
