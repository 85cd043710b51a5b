/*
 * Copies a non-null picker result into its host's value text and into the host's stored label, so
 * the screen and the saved setting show the same value.
 */
package app.device.schedule;

import app.callback.ActionHandler;

public class BrightnessPickerCallback implements ActionHandler {

    public final ColorPickerClickListener host;

    public BrightnessPickerCallback(ColorPickerClickListener host){
        this.host = host;
    }

    @Override
    public void handleAction(ActionKey key, Object result){
        // A null result changes nothing, so both the text and the stored label keep their previous
        // values.
        if(result != null)
        {
            host.valueView.setText(result.toString());
            host.colorState.label = result.toString();
        }
    }

    public void handleActions(ActionKey key, Object... result) {

    }
}
