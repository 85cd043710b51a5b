/*
 * Counterpart of the primary schedule listener. The received HeatingSchedule becomes the
 * activity's second schedule. Its title goes into the holiday schedule text view and its type into
 * the area's secondarySchedule.
 */
package app.dialog;

import app.callback.ActionHandler;
import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Nastavi prijaty rozvrh jako druhy rozvrh oblasti a zobrazi jeho nazev
 */
public class CoolAreaRefreshListener implements ActionHandler {
    public final ActivityCoolArea coolArea;

    public CoolAreaRefreshListener(ActivityCoolArea act){
        coolArea = act;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        // The cast throws if the target is not a HeatingSchedule.
        ActivityCoolArea.setSchedule2(coolArea, (HeatingSchedule)target);
        ActivityCoolArea.getHolidayScheduleText(coolArea).setText(ActivityCoolArea.getSchedule2(coolArea).title);
        ActivityCoolArea.getArea(coolArea).secondarySchedule = ActivityCoolArea.getSchedule2(coolArea).type;
    }

    /**
     * Bulk actions are ignored.
     */
    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
        //nic
    }
}
