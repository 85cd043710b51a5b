/*
 * Takes the white level and brightness from the white dialog and updates the opening listener's
 * setting, adapter value, swatch, label and text.
 */
package app.device.schedule;

import app.callback.ActionHandler;

public class WhiteSliderCallback implements ActionHandler {

    public final ColorModeClickListener host;

    public WhiteSliderCallback(ColorModeClickListener host){
        this.host = host;
    }

    @Override
    public void handleActions(ActionKey key, Object... data){
        if(data != null)
        {
            host.colorState.white = Integer.parseInt(data[0].toString());
            // The adapter turns the numeric white level into a colour, so the swatch can show
            // white-only devices too.
            ScheduleEditFragment.ModeAdapter.setSelectedPosition(host.pickerSlot, host.pickerSlot.colorForLevel(host.colorState.white));
            host.swatch.setPaintColor(ScheduleEditFragment.ModeAdapter.getSelectedPosition(host.pickerSlot));

            // Brightness is scaled from 0–100 to 0–255, as in the RGB callback. For example, 100
            // gives 255, and 20 gives 51.
            double b = Math.round(((Integer.parseInt(data[1].toString())/100.0)*255));
            b = b - b % 1;
            host.colorState.label = String.valueOf((int) b);
            host.valueView.setText(data[1].toString());
        }
    }

    public void handleAction(ActionKey key, Object result){

    }
}
