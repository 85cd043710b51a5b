/*
 * An action callback receives a HeatingSchedule as its target and stores it on the activity as the
 * primary schedule. It then shows the schedule's title and writes the schedule's type into the
 * area's schedule field.
 */
package app.dialog;

import app.callback.ActionHandler;
import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Nastavi prijaty rozvrh jako hlavni rozvrh oblasti a zobrazi jeho nazev
 */
public class CoolAreaLoadListener implements ActionHandler {
    public final ActivityCoolArea coolArea;

    public CoolAreaLoadListener(ActivityCoolArea act){
        coolArea = act;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        // The cast throws if the target is not a HeatingSchedule.
        ActivityCoolArea.setSchedule(coolArea, (HeatingSchedule)target);
        ActivityCoolArea.getScheduleText(coolArea).setText(ActivityCoolArea.getSchedule(coolArea).title);
        // The area keeps only the schedule's type identifier, not the schedule object.
        ActivityCoolArea.getArea(coolArea).schedule = ActivityCoolArea.getSchedule(coolArea).type;
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
        //nic
    }
}
