/*
 * Deletes the doorbell record behind a SIP list row, taking the SIP name from the Doorbell object
 * stored as the row view's tag. The activity reference is kept but not read in run.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivitySipList;

import app.database.DoorbellTable;

public class SipListItemRunnable implements Runnable {
    public final ActivitySipList sipListActivity;
    public final View itemView;

    public SipListItemRunnable(ActivitySipList activitySipList, View view) {
        sipListActivity = activitySipList;
        itemView = view;
    }

    @Override
    public void run() {
        // The row's tag must be a DoorbellTable.Doorbell, or this cast throws ClassCastException.
        DoorbellTable.deleteBySipName(((DoorbellTable.Doorbell) itemView.getTag()).sipName);
    }
}
