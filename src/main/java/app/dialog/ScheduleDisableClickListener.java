package app.dialog;

import android.view.View;

import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Otevre vyber minimalni teploty teplotniho stupne
 */
public class ScheduleDisableClickListener implements View.OnClickListener {
    public final ActivityTempSchedule.ScheduleModeAdapter adapter;
    public final HeatingSchedule.TempStep step;

    public ScheduleDisableClickListener(ActivityTempSchedule.ScheduleModeAdapter adapter, HeatingSchedule.TempStep step) {
        this.adapter = adapter;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        // a themed row's context only wraps the screen; the adapter's inflater has the screen itself
        ActivityTempSchedule.openTemperaturePicker((ActivityTempSchedule) adapter.inflater.getContext(), step, false);
    }
}
