/*
 * Click handler for one child row of the heat settings list. When clicked, it looks up the item at
 * the stored position in the adapter list that belongs to the row's group type. It then starts the
 * matching detail screen and passes that item's identifier as an extra.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Otevre detail polozky podle typu skupiny (0 rozvrh, 1 oblast, 2 zdroj)
 */
public class HeatSettingItemClickListener implements View.OnClickListener {
    public final ActivityHeatSetting.ScheduleListAdapter adapterHolder;
    /**
     * Group index. Any value other than 0, 1 or 2 makes the click do nothing.
     */
    public final int type;
    /**
     * Index into the list chosen by type. It is read at click time, so it must still be in range
     * then or get() throws. For example, type 1 with position 3 opens the fourth area.
     */
    public final int position;

    public HeatSettingItemClickListener(final ActivityHeatSetting.ScheduleListAdapter holder,
                                        final int type, final int position){
        adapterHolder = holder;
        this.type = type;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // A schedule is identified by its type field, passed as the scheduleId extra.
                adapterHolder.activity.startActivity(new Intent(adapterHolder.activity, ActivityTempSchedule.class).putExtra("scheduleId", ActivityHeatSetting.ScheduleListAdapter.getSchedules(adapterHolder).get(position).type));
                break;
            case 1:
                // An area is identified by its deviceNumber, passed as the areaId extra.
                adapterHolder.activity.startActivity(new Intent(adapterHolder.activity, ActivityCoolArea.class).putExtra("areaId", ActivityHeatSetting.ScheduleListAdapter.getAreas(adapterHolder).get(position).deviceNumber));
                break;
            case 2:
                // A source is identified by its deviceId, passed as the sourceId extra.
                adapterHolder.activity.startActivity(new Intent(adapterHolder.activity, ActivityHeatSource.class).putExtra("sourceId", ActivityHeatSetting.ScheduleListAdapter.getSources(adapterHolder).get(position).deviceId));
                break;
        }
    }
}
