/*
 * Keeps at most one group of the settings activity's expandable list open, records the newly
 * expanded group in the activity and shows the add view. Expanding group 0 while the
 * CLOUD_CONNECTED preference is true also raises an error dialog.
 */
package app.device.schedule;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import app.util.Preferences;

public class DeviceGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityDeviceSettings settings;

    public DeviceGroupExpandListener(ActivityDeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // A value of -1 means no group is selected, and re-expanding the already selected group
        // skips the collapse. For example, with group 2 selected, expanding group 4 collapses
        // group 2 and group 4 then becomes the selected group.
        if (ActivityDeviceSettings.getSelectedGroup(settings) != -1 && groupPosition != ActivityDeviceSettings.getSelectedGroup(settings)) {
            ActivityDeviceSettings.getExpandableList(settings).collapseGroup(ActivityDeviceSettings.getSelectedGroup(settings));
        }
        ActivityDeviceSettings.setSelectedGroup(settings,  groupPosition);
        settings.findViewById(R.id.add).setVisibility(View.VISIBLE);
        if (ActivityDeviceSettings.getSelectedGroup(settings) == 0) {
            if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                Application.showMessageDialog(settings, settings.getString(R.string.elementsCloudSettingsNotAccessed), "Error");
            }
        }
    }
}
