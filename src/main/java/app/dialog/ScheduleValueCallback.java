package app.dialog;

import app.callback.ActionHandler;
import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Ulozi vybranou teplotu do teplotniho stupne (maximalni nebo minimalni) a obnovi seznam
 */
public class ScheduleValueCallback implements ActionHandler {
    public final ActivityTempSchedule activity;
    public final boolean max;
    public final HeatingSchedule.TempStep step;

    public ScheduleValueCallback(ActivityTempSchedule act, boolean max, HeatingSchedule.TempStep step) {
        activity = act;
        this.max = max;
        this.step = step;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        if (target != null) {
            if (max) {
                step.maxTemp = (Double) target;
            } else {
                step.minTemp = (Double) target;
            }
            ActivityTempSchedule.getAdapter(activity).notifyDataSetChanged();
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
