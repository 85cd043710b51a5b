package app.dialog;

import app.callback.ActionHandler;
import app.device.Device;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Nastavi vybrane zarizeni jako zarizeni zdroje a zobrazi jeho nazev
 */
public class DevicePickListener implements ActionHandler {
    public final ActivityHeatSource activity;

    public DevicePickListener(ActivityHeatSource act) {
        activity = act;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        if (target != null) {
            activity.device = (Device) target;
            activity.deviceText.setText(activity.device.label);
        }
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
