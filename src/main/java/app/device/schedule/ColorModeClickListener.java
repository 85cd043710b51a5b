/*
 * Opens a colour dialog or a white-level dialog when a schedule mode row is tapped, and hands the
 * dialog a callback holding this listener. The callbacks write the user's choice back through the
 * public fields here: the adapter slot, the stored setting, the value text and the swatch. The
 * dialog it opens depends on the kind of device being edited.
 */
package app.device.schedule;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.device.Device;
import app.device.Schedule.Setting;
import app.picker.ColorPickerDialog;
import app.picker.WhiteBrightnessDialog;
import cz.dratemex.ihcmarf.view.RoundRect;

public class ColorModeClickListener implements View.OnClickListener {

    public final ScheduleEditFragment.ModeAdapter pickerSlot;
    public final Setting colorState;
    public final TextView valueView;
    public final RoundRect swatch;

    public ColorModeClickListener(ScheduleEditFragment.ModeAdapter colorButtonSlot, Setting result, TextView brightnessView, RoundRect colorView){
        pickerSlot = colorButtonSlot;
        colorState = result;
        valueView = brightnessView;
        swatch = colorView;
    }

    @Override
    public void onClick(View v) {
        // RGB devices get the full colour picker. Every other device kind falls through to the
        // white-level picker.
        if(ScheduleEditFragment.getDeviceType(pickerSlot.fragment) == Device.DeviceKind.rgb)
        {
            // The dialog starts from the stored red, green and blue channels as an opaque colour.
            // The value text must hold a plain integer, or parseInt throws before any dialog is
            // shown.
            final ColorPickerDialog cd = ColorPickerDialog.newInstance(Color.argb(255, colorState.red, colorState.green, colorState.blue), Integer.parseInt(valueView.getText().toString()));
            cd.setCallback(new RgbSliderCallback(ColorModeClickListener.this));

            cd.show(pickerSlot.fragment.t(), "pickerColor");
        }
        else
        {
            final WhiteBrightnessDialog cd = WhiteBrightnessDialog.newInstance(colorState.white, Integer.parseInt(valueView.getText().toString()));
            cd.setListener(new WhiteSliderCallback(ColorModeClickListener.this));

            // Each dialog gets its own tag, so the colour and white pickers are shown as separate
            // dialogs.
            cd.show(pickerSlot.fragment.t(), "whitePicker");
        }
    }
}
