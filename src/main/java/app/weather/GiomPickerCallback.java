/*
 * Receives the choice from a string picker and, only when a value came back, shows it in the
 * holder's text view and stores that text as the GIOM settings' timezone field; the multi-argument
 * callback does nothing.
 */
package app.weather;

import app.callback.ActionHandler;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

public class GiomPickerCallback implements ActionHandler {
    public final GiomPickerClickListener holder;

    public GiomPickerCallback(GiomPickerClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object value) {
        if (value != null) {
           holder.valueView.setText((String)value);
           holder.owner.settings.giom.timezone = holder.valueView.getText().toString();
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... args) {

    }
}
