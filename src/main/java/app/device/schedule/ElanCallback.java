/*
 * Takes the text chosen for a schedule entry and shows it in the fragment's text view. It then
 * stores part or all of that text on the schedule, depending on whether the schedule is active.
 */
package app.device.schedule;

import android.widget.TextView;

import app.callback.ActionHandler;

public class ElanCallback implements ActionHandler {

    public final ScheduleEditFragment panel;

    public ElanCallback(ScheduleEditFragment panel){
        this.panel = panel;
    }

    @Override
    public void handleAction(ActionKey key, Object result){
        if(result != null){
            TextView elanText = ScheduleEditFragment.getElanText(panel);
            // The result must be a String, or this cast throws.
            String text = (String)result;
            elanText.setText(text);
            // An active schedule keeps only the part after " - ". For example, "Hall - 00:11"
            // becomes "00:11". Without that separator, indexOf gives -1 and the substring starts
            // at index 2.
            if(ScheduleEditFragment.getSchedule(panel).active)
                ScheduleEditFragment.getSchedule(panel).mac = text.
                        substring(text.indexOf(" - ")+3);
            else
                ScheduleEditFragment.getSchedule(panel).description = ScheduleEditFragment.getElanText(panel).getText().toString();
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... result) {

    }
}
