package app.dialog;

import android.view.View;

import app.device.Thermostat;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Zaskrtne nebo odskrtne typ zdroje (topeni, chlazeni)
 */
public class SourceTypeClickListener implements View.OnClickListener {
    public final ActivityHeatSource.HeatSourceAdapter adapter;
    public final int position;

    public SourceTypeClickListener(ActivityHeatSource.HeatSourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ActivityHeatSource activity = (ActivityHeatSource) adapter.context;
        Thermostat.ThermostatMode mode = Thermostat.ThermostatMode.values()[position];
        activity.sourceTypeChecks.put(mode, !activity.sourceTypeChecks.get(mode));
        adapter.notifyDataSetChanged();
    }
}
