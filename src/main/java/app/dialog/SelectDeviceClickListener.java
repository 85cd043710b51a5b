package app.dialog;

import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.heating.ActivityHeatSource;

/**
 * Otevre vyber zarizeni zdroje, je-li vybran eLAN
 */
public class SelectDeviceClickListener implements View.OnClickListener {
    public final ActivityHeatSource activity;
    public final HeatSourcePickerDialog picker;

    public SelectDeviceClickListener(ActivityHeatSource act, HeatSourcePickerDialog picker) {
        activity = act;
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (activity.elan == null) {
            Toast.makeText(activity, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return;
        }
        picker.showDialog(activity.getSupportFragmentManager(), "devicePicker");
    }
}
