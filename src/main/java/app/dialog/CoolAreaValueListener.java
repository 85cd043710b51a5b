/*
 * Receives a numeric value from an action and writes it into the current area. Which field it
 * writes depends on the type of the area's temperature sensor. The stored value is then shown in
 * the given text view with one decimal place.
 */
package app.dialog;

import android.widget.TextView;

import app.callback.ActionHandler;
import app.device.DeviceParameter;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Ulozi zadanou hodnotu do oblasti (u kombinovaneho cidla maximalni teplotu, jinak offset) a zobrazi ji
 */
public class CoolAreaValueListener implements ActionHandler {
    public final ActivityCoolArea coolArea;
    public final TextView valueView;

    public CoolAreaValueListener(ActivityCoolArea act, TextView view){
        coolArea = act;
        valueView = view;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        // A null target leaves the area and the view unchanged.
        if(target != null) {
            // A combi sensor updates maxTemp, and every other sensor type updates offset.
            if (ActivityCoolArea.getArea(coolArea).temperatureSensor.sensorState.type == DeviceParameter.ParamType.combi) {
                // The target must be a Double. An Integer or any other type makes the cast throw.
                ActivityCoolArea.getArea(coolArea).maxTemp = (Double) target;
                // %.1f rounds to one decimal, so 22.46 is shown as 22.5. It uses the default
                // locale, so the decimal separator can be a comma.
                valueView.setText(String.format("%.1f", ActivityCoolArea.getArea(coolArea).maxTemp));
            }
            else {
                ActivityCoolArea.getArea(coolArea).offset = (Double) target;
                valueView.setText(String.format("%.1f", ActivityCoolArea.getArea(coolArea).offset));
            }
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
