package app.picker;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class PickerAutoRepeat implements Runnable {
    public final NumberPicker picker;

    public PickerAutoRepeat(NumberPicker picker){
        this.picker = picker;
    }

    @Override
    public void run() {
        if(NumberPicker.isPressed(picker)){
            NumberPicker.stepPicker(picker, NumberPicker.getPressedViewId(picker));
            NumberPicker.getPressHandler(picker).postDelayed(NumberPicker.getLongPressTask(picker), 300);
        }
    }
}
