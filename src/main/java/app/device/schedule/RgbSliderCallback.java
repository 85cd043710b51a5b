/*
 * Takes the colour and brightness from the RGB dialog and pushes them into the listener that
 * opened it. It updates the adapter's selected value, the swatch, the red, green and blue
 * channels, the stored label and the value text.
 */
package app.device.schedule;

import android.graphics.Color;

import app.callback.ActionHandler;

public class RgbSliderCallback implements ActionHandler {

    public final ColorModeClickListener host;

    public RgbSliderCallback(ColorModeClickListener host){
        this.host = host;
    }

    @Override
    public void handleActions(ActionKey key, Object... data){
        if(data != null)
        {
            // data[0] holds a packed colour int. It is stored as the adapter's selected position,
            // and then read back to paint the swatch and split into channels.
            ScheduleEditFragment.ModeAdapter.setSelectedPosition(host.pickerSlot, Integer.parseInt(data[0].toString()));
            host.swatch.setPaintColor(ScheduleEditFragment.ModeAdapter.getSelectedPosition(host.pickerSlot));

            host.colorState.red = Color.red(ScheduleEditFragment.ModeAdapter.getSelectedPosition(host.pickerSlot));
            host.colorState.green = Color.green(ScheduleEditFragment.ModeAdapter.getSelectedPosition(host.pickerSlot));
            host.colorState.blue = Color.blue(ScheduleEditFragment.ModeAdapter.getSelectedPosition(host.pickerSlot));

            // data[1] is scaled from 0–100 to 0–255. For example, 50 gives 127.5, which rounds to
            // 128. The label stores that scaled number, while the text view keeps the unscaled
            // one.
            double b = Math.round(((Integer.parseInt(data[1].toString())/100.0)*255));
            b = b - b % 1;
            host.colorState.label = String.valueOf((int) b);
            host.valueView.setText(data[1].toString());
        }
    }

    public void handleAction(ActionKey key, Object result){

    }
}
