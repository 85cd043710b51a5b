/*
 * Hides the view with id add in the settings activity whenever a group of its expandable list
 * collapses, undoing what the expand listener shows.
 */
package app.device.schedule;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class DeviceGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final ActivityDeviceSettings settings;

    public DeviceGroupCollapseListener(ActivityDeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // This runs for any groupPosition and leaves the recorded selected group unchanged.
        settings.findViewById(R.id.add).setVisibility(View.INVISIBLE);
    }
}
