/*
 * Repeats a held picker arrow. While a press lasts, each run adjusts the picker once for the
 * pressed id and reposts the repeat runnable 300 ms later; once the press ends, the chain stops.
 */
package app.picker;

import cz.dratemex.ihcmarf.view.TempPicker;

public class TempPickerRepeater implements Runnable {

    public final TempPicker picker;

    public TempPickerRepeater(TempPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        if (TempPicker.isPressing(picker)) {
            TempPicker.adjustPickerByViewId(picker, TempPicker.getPressedId(picker));
            TempPicker.getPickerHandler(picker).postDelayed(TempPicker.getRepeatRunnable(picker), 300L);
        }

    }
}
