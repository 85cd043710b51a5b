package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import app.callback.ActionHandler;
import app.database.TempScheduleTable;
import app.device.HeatingSchedule;
import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vyber teplotniho rozvrhu pro oblast z rozvrhu eLANu, ke kteremu patri cidlo oblasti;
 * vybrany rozvrh se preda listeneru
 */
public class CoolAreaPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public ActionHandler listener;
    public List<HeatingSchedule> schedules = new ArrayList<>();

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        schedules.clear();
        for (HeatingSchedule schedule : TempScheduleTable.findAll()) {
            if (ActivityCoolArea.getHostAddress() == null || ActivityCoolArea.getHostAddress().equals(schedule.version)) {
                schedules.add(schedule);
            }
        }
        String[] names = new String[schedules.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = schedules.get(i).title;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(h(), R.style.MaterialDialog);
        builder.b(R.string.heat_cool_area_empty_schedule_error);
        builder.a(names, this);
        return builder.a();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.handleAction(ActionHandler.ActionKey.temperature, schedules.get(which));
        }
    }
}
