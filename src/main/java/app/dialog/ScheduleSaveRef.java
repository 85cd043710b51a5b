package app.dialog;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.device.Device;
import app.network.CloudRequestManager;

/**
 * Smaze oblast na serveru; po uspechu ji odstrani i z databaze
 */
public class ScheduleSaveRef implements Runnable, Response.ErrorListener {
    public final ScheduleItemRef holder;

    public ScheduleSaveRef(final ScheduleItemRef holder){
        this.holder = holder;
    }

    @Override
    public void run() {
        Device area = ActivityHeatSetting.ScheduleListAdapter.getAreas(holder.adapter).get(holder.position);
        String url = "http://" + area.cloudId + "/api/devices/" + area.deviceNumber;
        CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null,
                url, new ScheduleSaveSuccessListener(this, area.deviceNumber), this,
                null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
    }
}
