/*
 * Ends the current SessionManager session and then moves on from the guide fragment. Inside the
 * application guide it casts the fragment's h() result to ActivityApplicationGuide and shows the
 * scene step. Otherwise it builds an Intent for ActivityRoomSettings with FLAG_ACTIVITY_CLEAR_TOP
 * and hands it to the fragment.
 */
package app.ui;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityRoomSettings;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

public class GuideNavigationTask implements Runnable {
    public final GuideFragment fragment;

    public GuideNavigationTask(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        // The ActivityApplicationGuide cast is only reached when isFromGuide reports true for this
        // fragment.
        if (GuideFragment.isFromGuide(fragment)) {
            ((ActivityApplicationGuide)fragment.h()).showSceneStepFragment();
        } else {
            fragment.a(new Intent(GuideFragment.getHostActivity(fragment), ActivityRoomSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
