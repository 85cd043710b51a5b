package app.dialog;

import android.view.View;

import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Zaskrtne nebo odskrtne oblast zdroje
 */
public class AreaClickListener implements View.OnClickListener {
    public final ActivityHeatSource.HeatSourceAdapter adapter;
    public final int position;

    public AreaClickListener(ActivityHeatSource.HeatSourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ActivityHeatSource activity = (ActivityHeatSource) adapter.context;
        String key = adapter.items.get(position).deviceNumber;
        activity.areaChecks.put(key, !activity.areaChecks.get(key));
        activity.updateChannelFlags();
        adapter.notifyDataSetChanged();
    }
}
