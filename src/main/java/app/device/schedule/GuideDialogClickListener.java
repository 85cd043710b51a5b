/*
 * Dialog button handler for the schedule screen, which ignores which button was pressed. When the
 * screen was opened from the application guide, it returns to the guide's page 4 with the list
 * shown; otherwise it finishes the schedule activity.
 */
package app.device.schedule;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

public class GuideDialogClickListener implements DialogInterface.OnClickListener {
    public final ActivityDeviceTimeSchedule activity;

    public GuideDialogClickListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (ActivityDeviceTimeSchedule.isOpenedFromGuide(activity)) {
            activity.startActivity(new Intent(activity, ActivityApplicationGuide.class)
                    .putExtra("toPageNo", 4)
                    .putExtra("showList", true)
            );
        } else {
            activity.finish();
        }
    }
}
