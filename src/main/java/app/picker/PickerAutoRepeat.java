/*
 * Repeats a held picker button: while the picker reports a press, each run steps the pressed view
 * and reposts longPressTask 300 ms later.
 */
package app.picker;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class PickerAutoRepeat implements Runnable {
    public final NumberPicker picker;

    public PickerAutoRepeat(NumberPicker picker){
        this.picker = picker;
    }

    @Override
    public void run() {
        if(picker.pressed){
            picker.stepForViewId(picker.pressedViewId);
            picker.pressHandler.postDelayed(picker.longPressTask, 300);
        }
    }
}
