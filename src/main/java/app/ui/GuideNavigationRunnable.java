/*
 * Runs after a device add. It stops the session, then either advances the application guide to its
 * rooms-or-scenes step or opens the device settings screen, depending on whether the fragment came
 * from the guide.
 */
package app.ui;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class GuideNavigationRunnable implements Runnable {

    public final DeviceAddFragment m_Obj;

    public GuideNavigationRunnable(DeviceAddFragment m) {
        m_Obj = m;
    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();

        // When fromGuide is set, the host from h() is cast to ActivityApplicationGuide, so the
        // fragment must be hosted there.
        if (m_Obj.fromGuide) {
            ((ActivityApplicationGuide) m_Obj.h()).showRoomsOrScenesStep();
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing device settings screen and closes the
            // activities above it in the task.
            m_Obj.a(new Intent(m_Obj.activity,
                    ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
