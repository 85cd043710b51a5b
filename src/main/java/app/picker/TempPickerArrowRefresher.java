/*
 * When run, sets the image of one picker arrow button from its view id and the picker's
 * white-theme state.
 */
package app.picker;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.TempPicker;

public class TempPickerArrowRefresher implements Runnable{

    public final TempPicker picker;
    public final View arrowView;

    public TempPickerArrowRefresher(TempPicker picker, View arrowView) {
        this.arrowView = arrowView;
        this.picker = picker;
    }

    @Override
    public void run() {
        // pickerTempDecTop and pickerTempTop take the nahoru drawables, and every other id falls
        // through to the default pair. The view must be an ImageButton, or the cast fails.
        switch (this.arrowView.getId()) {
            case R.id.pickerTempDecTop:
            case R.id.pickerTempTop:
                ((ImageButton) arrowView).setImageResource(TempPicker.isWhiteEnabled(picker) ? R.drawable.white_sipka_nahoru : R.drawable.sipka_modra_nahoru);
                break;
            default:
                ((ImageButton) arrowView).setImageResource(TempPicker.isWhiteEnabled(picker) ? R.drawable.white_sipka_dolu : R.drawable.sipka_modra);
                break;
        }
    }
}
