/*
 * Checks that a schedule entry has been chosen before the mode picker opens. It first fills any
 * missing description or mac on the schedule from the fragment's text view. It then shows a toast
 * if both are still empty, and otherwise opens the picker for the given text view.
 */
package app.device.schedule;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;

public class ElanClickListener implements View.OnClickListener{

    public final ScheduleEditFragment panel;
    public final TextView textView;

    public ElanClickListener(ScheduleEditFragment panel, TextView textView){
        this.panel = panel;
        this.textView = textView;
    }


    /**
     * Text in the field is copied into the description only when none is stored, so an existing
     * description is never overwritten here.
     */
    @Override
    public void onClick(View v) {
        // no elan stored yet, but the text field has a value
        if(ScheduleEditFragment.getSchedule(panel).description == null &&
                !TextUtils.isEmpty(ScheduleEditFragment.getElanText(panel).getText().toString()))
            ScheduleEditFragment.getSchedule(panel).description = ScheduleEditFragment.getElanText(panel).getText().toString();

        // This repeats the " - " split used for a picked entry, and only for active schedules. It
        // needs non-empty text.
        if(ScheduleEditFragment.getSchedule(panel).mac == null && 
                ScheduleEditFragment.getSchedule(panel).active &&
                !TextUtils.isEmpty(ScheduleEditFragment.getElanText(panel).getText().toString()))
            ScheduleEditFragment.getSchedule(panel).mac = ScheduleEditFragment.getElanText(panel).getText().toString().
                    substring(ScheduleEditFragment.getElanText(panel).getText().toString().indexOf(" - ")+3);

        // The mode picker opens when at least one of the description or mac is non-empty.
        if(TextUtils.isEmpty(ScheduleEditFragment.getSchedule(panel).description) && TextUtils.isEmpty(ScheduleEditFragment.getSchedule(panel).mac))
            Toast.makeText(panel.h(),panel.a(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
        else
            panel.showModePicker(textView);
    }
}
