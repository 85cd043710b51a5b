/*
 * Repeats a temperature step while a picker button is held. Each run makes one step for the
 * picker's recorded view and schedules the picker's long-press runnable 200 ms later.
 */
package app.dialog;

import cz.dratemex.ihcmarf.heating.HeatTempPicker;

/**
 * Opakuje zmenu teploty, dokud je tlacitko drzeno
 */
public class RepeatTempChangeTask implements Runnable {
    public final HeatTempPicker picker;

    public RepeatTempChangeTask(HeatTempPicker picker){
        this.picker = picker;
    }

    @Override
    public void run() {
        // Once the touch is no longer active, nothing is scheduled, and the repetition stops.
        if(HeatTempPicker.isTouchActive(picker)){
            HeatTempPicker.performStep(picker, HeatTempPicker.getViewId(picker));
            HeatTempPicker.getHandler(picker).postDelayed(HeatTempPicker.getLongPress(picker), 200);
        }
    }
}
