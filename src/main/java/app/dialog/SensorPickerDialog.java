package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import app.callback.ActionHandler;
import app.database.DeviceTable;
import app.device.Device;
import app.device.DeviceParameter;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vyber teplotniho cidla oblasti ze vsech teplot, ktere zarizeni hlasi;
 * vybrane cidlo se preda listeneru
 */
public class SensorPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public ActionHandler listener;
    public List<Device.TempSensor> sensors = new ArrayList<>();

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        sensors.clear();
        for (Device device : DeviceTable.getNonHeatCoolAreas()) {
            if (device.stateArray == null) continue;
            for (DeviceParameter parameter : device.stateArray) {
                if (parameter.type == DeviceParameter.ParamType.temperature
                        || parameter.type == DeviceParameter.ParamType.temperatureIn
                        || parameter.type == DeviceParameter.ParamType.temperatureOut
                        || parameter.type == DeviceParameter.ParamType.combi) {
                    sensors.add(new Device.TempSensor(device.deviceNumber, parameter, device.label));
                }
            }
        }
        String[] names = new String[sensors.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sensors.get(i).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(h(), R.style.MaterialDialog);
        builder.b(R.string.heat_cool_temperature_sensor);
        builder.a(names, this);
        return builder.a();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.handleAction(ActionHandler.ActionKey.temperature, sensors.get(which));
        }
    }
}
