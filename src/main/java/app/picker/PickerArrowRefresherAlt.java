/*
 * A Runnable that resets a NumberPicker arrow button to its idle image. The three top-arrow ids
 * get an up arrow and every other view a down arrow, each in the white or blue variant by the
 * picker's theme. The view must be an ImageButton.
 */
package app.picker;

import android.view.View;
import android.widget.ImageButton;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class PickerArrowRefresherAlt implements Runnable {

    public final NumberPicker picker;
    public final View view;

    public PickerArrowRefresherAlt(NumberPicker picker, View view){

        this.picker = picker;
        this.view = view;
    }

    @Override
    public void run(){
        int id = view.getId();

        if(id == R.id.pickerHourTop || id == R.id.pickerMinuteTop || id == R.id.pickerSecondsTop){
            ((ImageButton) view).setImageResource(NumberPicker.isWhiteTheme(picker) ? R.drawable.white_sipka_nahoru: R.drawable.sipka_modra_nahoru);
        }else{
            ((ImageButton) view).setImageResource(NumberPicker.isWhiteTheme(picker) ? R.drawable.white_sipka_dolu : R.drawable.sipka_modra);
        }
    }
}
