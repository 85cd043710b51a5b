package app.dialog;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.picker.DialogUtils;

/**
 * Dlouhy stisk polozky v nastaveni vytapeni: po potvrzeni smaze rozvrh (0) nebo oblast (1)
 */
public class ScheduleItemRef implements View.OnLongClickListener {
    public final ActivityHeatSetting.ScheduleListAdapter adapter;
    public final int type;
    public final TextView label;
    public final int position;

    public ScheduleItemRef(final ActivityHeatSetting.ScheduleListAdapter adapter, final int type, final TextView label, final int position){
        this.adapter = adapter;
        this.type = type;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (type) {
            case 0:
                DialogUtils.showConfirmDialog(adapter.activity,
                        adapter.activity.getString(R.string.confirm_delete_timeSchedule, label.getText()),
                        null, new ScheduleRemoveTask(this));
                break;
            case 1:
                DialogUtils.showConfirmDialog(adapter.activity,
                        adapter.activity.getString(R.string.confirm_delete_device, label.getText()),
                        null, new ScheduleSaveRef(this));
                break;
        }
        return true;
    }
}
