/*
 * Long-press handler for a row in the device settings list that asks for confirmation before
 * deleting the row's item. The view mode says what the row holds: 0 for a device, deleted by
 * DeleteDeviceRunnable, and 1 for a time schedule, deleted by DeleteScheduleRunnable. Both
 * runnables read the host adapter and position back from this listener.
 */
package app.device.schedule;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import app.picker.DialogUtils;

public class DeviceLongClickListener implements View.OnLongClickListener {
    public final ActivityDeviceSettings.DeviceAdapter host;
    public final int viewMode;
    public final TextView label;
    /**
     * Index into the adapter's device or schedule list, fixed when the listener is created.
     */
    public final int position;

    public DeviceLongClickListener(ActivityDeviceSettings.DeviceAdapter host, int viewMode, TextView label, int position) {
        this.host = host;
        this.viewMode = viewMode;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Any other mode shows no dialog but still consumes the press.
        switch (viewMode) {
            case 0:
                DialogUtils.showConfirmDialog(
                        host.activity,
                        host.activity.getString(R.string.confirm_delete_device, label.getText()),
                        null,
                        new DeleteDeviceRunnable(this)
                );
                break;
            case 1:
                DialogUtils.showConfirmDialog(
                        host.activity,
                        host.activity.getString(R.string.confirm_delete_timeSchedule, label.getText()),
                        null,
                        new DeleteScheduleRunnable(this)
                );
                break;
        }
        // Returning true marks the long press as handled, so no ordinary click follows on release.
        return true;
    }
}
