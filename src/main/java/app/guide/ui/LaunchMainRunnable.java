/*
 * The clearing calls run before startActivity on the same thread, so the main activity is launched
 * only after the camera, event, scene and schedule stores have been emptied.
 */
package app.guide.ui;

import android.content.Intent;

import app.database.CameraStore;
import app.database.ChannelEvents;
import app.database.CloudScenesContract;
import app.database.DeviceScheduleTable;
import app.database.ElanDao;
import app.database.SceneTable;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Clears stored data when the selected list is not empty, then opens the main activity
 * (tablet or phone variant).
 */
public class LaunchMainRunnable implements Runnable {

    public final ActivityApplicationGuide guide;

    public LaunchMainRunnable(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        // getSelectedList is queried with false and only its size matters; with zero entries all
        // stored data is kept.
        if(ElanDao.getSelectedList(false).size() > 0 ) {
            CameraStore.clear();
            ChannelEvents.clear();
            // The two table deletions pass true as their flag, while the three store clears take
            // no argument.
            SceneTable.deleteByCloud(true);
            CloudScenesContract.clear();
            DeviceScheduleTable.deleteByCloudFlag(true);
        }
        // Application.isTablet decides which of the two main activities opens. Exactly one is
        // started, and the guide is not finished here.
        if (Application.isTablet()) {
            guide.startActivity(new Intent(guide, ActivityMainTablet.class));
        } else {
            guide.startActivity(new Intent(guide, ActivityMain.class));
        }
    }
}
