/*
 * When a group of the weather settings list expands, collapses the previously expanded one,
 * records the new position in the activity's selectedGroup and shows the "choose" view.
 */
package app.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

public class WeatherGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final ActivityWeatherSettings settings;

    public WeatherGroupExpandListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keep only one group expanded at a time
        if (settings.selectedGroup != -1 &&
                groupPosition != settings.selectedGroup) {
            // Runs only when an earlier group is recorded (-1 means none yet) and it differs from
            // the one now expanding.
            settings.expandableList.collapseGroup(settings.selectedGroup);
        }
        settings.selectedGroup = groupPosition;
        settings.findViewById(R.id.choose).setVisibility(View.VISIBLE);
    }
}
