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
import app.device.DeviceChannel;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vyber spinaneho zarizeni zdroje z eLANu vybraneho v nastaveni zdroje;
 * vybrane zarizeni se preda listeneru
 */
public class HeatSourcePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public ActionHandler listener;
    public List<Device> devices = new ArrayList<>();

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        devices.clear();
        for (Device device : DeviceTable.getByElanIp(((ActivityHeatSource) h()).elan)) {
            if (!"HeatCoolArea".equals(device.productType) && device.actions != null
                    && device.findActionByKey(DeviceChannel.ChannelAction.on) != null) {
                devices.add(device);
            }
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).label;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(h(), R.style.MaterialDialog);
        builder.b(R.string.heat_source_failed_no_device);
        builder.a(names, this);
        return builder.a();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.handleAction(ActionHandler.ActionKey.cloudDevice, devices.get(which));
        }
    }
}
