/*
 * Counts a failed version request as finished: it increments the activity's pending counter and,
 * once the counter equals the number of selected devices, starts the latest-firmware download. It
 * shares that counter with VersionResponseListener.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.database.ElanDao;

public class UpdateErrorListener implements Response.ErrorListener {
    public final ActivityAppUpdate activity;

    public UpdateErrorListener(ActivityAppUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ActivityAppUpdate.incrementPendingCount(this.activity);
        if (ActivityAppUpdate.getPendingCount(this.activity) == ElanDao.getSelectedList(false).size()) {
            this.activity.downloadLatestFw();
        }
    }
}
