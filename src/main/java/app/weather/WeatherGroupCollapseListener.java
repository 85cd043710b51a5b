/*
 * When any group of the weather settings list collapses, hides the activity's "choose" view by
 * making it invisible, so it keeps its layout space; the group position is ignored.
 */
package app.weather;

import android.view.View;
import android.widget.ExpandableListView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

public class WeatherGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final ActivityWeatherSettings settings;

    public WeatherGroupCollapseListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        settings.findViewById(R.id.choose).setVisibility(View.INVISIBLE);
    }
}
