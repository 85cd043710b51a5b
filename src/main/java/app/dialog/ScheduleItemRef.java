package app.dialog;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.picker.DialogUtils;

/**
 * Dlouhy stisk rozvrhu v nastaveni vytapeni: po potvrzeni rozvrh smaze
 */
public class ScheduleItemRef implements View.OnLongClickListener {
    public final ActivityHeatSetting.ScheduleListAdapter adapter;
    public final TextView label;
    public final int position;

    public ScheduleItemRef(final ActivityHeatSetting.ScheduleListAdapter adapter, final TextView label, final int position){
        this.adapter = adapter;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        DialogUtils.showConfirmDialog(adapter.activity,
                adapter.activity.getString(R.string.confirm_delete_timeSchedule, label.getText()),
                null, new ScheduleRemoveTask(this));
        return true;
    }
}
