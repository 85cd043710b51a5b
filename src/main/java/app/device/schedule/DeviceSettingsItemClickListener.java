/*
 * Handles a click on one row of the settings adapter. Mode 0 opens a DeviceAddFragment for the
 * device at position, and mode 1 opens a ScheduleEditFragment for that schedule's autoshId. Each
 * fragment is placed in R.id.content through a FragmentTransaction taken from the adapter's
 * activity, and then layoutToHide is set to gone.
 */
package app.device.schedule;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import android.support.v4.app.FragmentTransaction;
import app.device.Device;
import app.device.Schedule;
import app.ui.DeviceAddFragment;

public class DeviceSettingsItemClickListener implements View.OnClickListener {
    public final int mode;
    public final int position;
    public final ActivityDeviceSettings.DeviceAdapter adapter;

    public DeviceSettingsItemClickListener(ActivityDeviceSettings.DeviceAdapter adapter, int mode, int position) {
        this.adapter = adapter;
        this.mode = mode;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft = adapter.activity.d().a();
        // Any mode other than 0 or 1 makes no further calls on ft. In mode 0, position must index
        // the devices list, and in mode 1 it must index the schedules list.
        switch (mode) {
            case 0:
                ft.b(R.id.content, DeviceAddFragment.newInstance((Device) ActivityDeviceSettings.DeviceAdapter.getDevices(adapter).get(position)), "add");
                ft.a("addDevice");
                ft.a();
                adapter.activity.findViewById(R.id.layoutToHide).setVisibility(View.GONE);
                break;
            case 1:
                ft.b(R.id.content, ScheduleEditFragment.newInstance(((Schedule) ActivityDeviceSettings.DeviceAdapter.getSchedules(adapter).get(position)).autoshId));
                ft.a("addSchedule");
                ft.a();
                adapter.activity.findViewById(R.id.layoutToHide).setVisibility(View.GONE);
                break;
        }
    }
}
