/*
 * Sets the arrow image of a temperature picker button according to the view's id. It is written as
 * a Runnable so it can be posted to run later.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.HeatTempPicker;

/**
 * Nastavi obrazek sipky tlacitka podle jeho ID
 */
public class TempArrowImage implements Runnable {
    public final HeatTempPicker picker;
    public final View view;

    public TempArrowImage(final HeatTempPicker picker, final View view){
        this.picker = picker;
        this.view = view;
    }

    @Override
    public void run() {
        switch (view.getId()){
            // Both top buttons get the upward arrow. Any other id falls through to the default
            // arrow.
            case R.id.pickerTempTop:
            case R.id.pickerTempDecTop:
                ((ImageButton)view).setImageResource(R.drawable.sipka_modra_nahoru);
                break;
            default:
                ((ImageButton)view).setImageResource(R.drawable.sipka_modra);
                break;
        }
    }
}
