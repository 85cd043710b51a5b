package app.dialog;

import android.widget.TextView;

import app.callback.ActionHandler;
import cz.dratemex.ihcmarf.heating.ActivityTempSchedule;

/**
 * Ulozi vybranou hysterezi do rozvrhu a zobrazi ji
 */
public class TempValueCallback implements ActionHandler {
    public final ActivityTempSchedule activity;
    public final TextView valueView;

    public TempValueCallback(ActivityTempSchedule act, TextView view) {
        activity = act;
        valueView = view;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        if (target != null) {
            ActivityTempSchedule.getSchedule(activity).hysteresis = (Double) target;
            valueView.setText(String.valueOf(ActivityTempSchedule.getSchedule(activity).hysteresis));
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
