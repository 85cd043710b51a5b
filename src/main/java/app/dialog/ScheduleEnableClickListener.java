package app.dialog;

import android.view.View;

import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Otevre vyber maximalni teploty teplotniho stupne
 */
public class ScheduleEnableClickListener implements View.OnClickListener {
    public final ActivityTempSchedule.ScheduleModeAdapter adapter;
    public final HeatingSchedule.TempStep step;

    public ScheduleEnableClickListener(ActivityTempSchedule.ScheduleModeAdapter adapter, HeatingSchedule.TempStep step) {
        this.adapter = adapter;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        // a themed row's context only wraps the screen; the adapter's inflater has the screen itself
        ActivityTempSchedule.openTemperaturePicker((ActivityTempSchedule) adapter.inflater.getContext(), step, true);
    }
}
