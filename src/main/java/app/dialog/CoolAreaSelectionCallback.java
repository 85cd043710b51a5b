package app.dialog;

import android.view.View;

import app.callback.ActionHandler;
import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceParameter;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

/**
 * Nastavi vybrane teplotni cidlo oblasti, eLAN cidla a znovu nacte zarizeni tohoto eLANu
 */
public class CoolAreaSelectionCallback implements ActionHandler {
    public final ActivityCoolArea coolArea;

    public CoolAreaSelectionCallback(ActivityCoolArea act) {
        coolArea = act;
    }

    @Override
    public void handleAction(ActionKey actionKey, Object target) {
        if (target == null) return;
        Device.TempSensor sensor = (Device.TempSensor) target;
        Device area = ActivityCoolArea.getArea(coolArea);
        area.temperatureSensor = sensor;
        Device sensorDevice = DeviceTable.getByServerId(sensor.sensorName);
        if (sensorDevice != null) {
            area.cloudId = sensorDevice.cloudId;
            ActivityCoolArea.setHostAddress(sensorDevice.cloudId);
        }
        ActivityCoolArea.getSensorText(coolArea).setText(sensor.toString());
        ActivityCoolArea.getHeaderView(coolArea).findViewById(R.id.combi).setVisibility(
                sensor.sensorState.type == DeviceParameter.ParamType.combi ? View.VISIBLE : View.GONE);
        coolArea.getLoaderManager().restartLoader(0, null, coolArea);
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... targets) {
    }
}
