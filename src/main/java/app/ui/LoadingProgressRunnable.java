/*
 * Polling loop for the loading screen that reposts itself every 10 ms on the activity's handler
 * and raises pollCount, which is shown as the progress bar's secondary progress. At 100 it opens
 * the promo screen in promo builds and otherwise routes to the next screen. At 80 in non-promo
 * builds it calls checkPendingItems whenever syncStarted is false and holds progress while
 * canProceed is false.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppLoading;
import cz.dratemex.ihcmarf.activity.ActivityPromo;
import cz.dratemex.ihcmarf.common.Application;

public class LoadingProgressRunnable implements Runnable {
    public final ActivityAppLoading loading;
    public LoadingProgressRunnable(ActivityAppLoading l) {
        loading = l;
    }
    @Override
    public void run() {
        if (ActivityAppLoading.getPollCount(loading) == 100) {
            if (Application.isPromoBuild()) {
                loading.startActivity(new Intent(loading.getApplicationContext(), ActivityPromo.class));
            } else if (Application.getInstance().getPackageName().equalsIgnoreCase("cz.dratemex.ihc_marf_us")) {
                loading.routeToNextScreen();
            } else {
                loading.routeToNextScreen();
            }

        }
        if (!Application.isPromoBuild() && ActivityAppLoading.getPollCount(loading) == 80) {
            if (!loading.syncStarted) {
                loading.canProceed = false;
                loading.checkPendingItems();
            }
            // When canProceed is true at 80, the count is raised here and again below, so one run
            // moves it from 80 to 82.
            if (ActivityAppLoading.getCanProceed(loading)) {
                loading.pollCount++;
                ActivityAppLoading.getLoadingProgressBar(loading).setSecondaryProgress(ActivityAppLoading.getPollCount(loading));
            }
        }
        if (ActivityAppLoading.getCanProceed(loading)) {
            loading.pollCount++;
            ActivityAppLoading.getLoadingProgressBar(loading).setSecondaryProgress(ActivityAppLoading.getPollCount(loading));
        }
        // The repost happens on every run, and nothing in run stops the loop once 100 is reached.
        loading.handler.postDelayed(this, 10);
    }

}
