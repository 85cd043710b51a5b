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
                ActivityAppLoading.triggerRouting(loading);
            } else {
                ActivityAppLoading.triggerRouting(loading);
            }

        }
        if (!Application.isPromoBuild() && ActivityAppLoading.getPollCount(loading) == 80) {
            if (!ActivityAppLoading.getSyncStarted(loading)) {
                ActivityAppLoading.setCanProceed(loading, false);
                ActivityAppLoading.triggerPendingCheck(loading);
            }
            if (ActivityAppLoading.getCanProceed(loading)) {
                ActivityAppLoading.incrementPollCount(loading);
                ActivityAppLoading.getLoadingProgressBar(loading).setSecondaryProgress(ActivityAppLoading.getPollCount(loading));
            }
        }
        if (ActivityAppLoading.getCanProceed(loading)) {
            ActivityAppLoading.incrementPollCount(loading);
            ActivityAppLoading.getLoadingProgressBar(loading).setSecondaryProgress(ActivityAppLoading.getPollCount(loading));
        }
        ActivityAppLoading.getHandler(loading).postDelayed(this, 10);
    }

}
