package app.dialog;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Otevre vyber teploty oblasti (maximalni teplota nebo offset cidla)
 */
public class CoolAreaValueClickListener implements View.OnClickListener {
    public final ActivityCoolArea coolArea;
    public final TextView valueView;

    public CoolAreaValueClickListener(ActivityCoolArea act, TextView view) {
        coolArea = act;
        valueView = view;
    }

    @Override
    public void onClick(View v) {
        ActivityCoolArea.showTemperaturePicker(coolArea, valueView);
    }
}
