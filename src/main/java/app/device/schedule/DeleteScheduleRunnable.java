/*
 * Confirm-dialog action that deletes the schedule at the long-pressed position by one of two
 * routes. An active schedule is removed through the cloud RPC endpoint, keyed by its mac and
 * numeric id. An inactive one is removed by an HTTP DELETE to the host held in its description
 * field. Only the second route attaches result listeners here; for the first, the settings
 * activity's delete receivers are registered before the request goes out.
 */
package app.device.schedule;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import app.network.CloudRpcClient;
import app.network.CloudRequestManager;
import app.util.Preferences;

import org.apache.commons.lang3.math.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeleteScheduleRunnable implements Runnable {
    public final DeviceLongClickListener holder;

    public DeleteScheduleRunnable(DeviceLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {

        String schedule_id = ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).autoshId;

        if (ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).active) {
            // active schedules are removed through the cloud API
            long sch_id = NumberUtils.isDigits(ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).autoshId) ? Long.parseLong(ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).autoshId) : 0;
            // "42" parses to 42, while "abc" or "-3" fail isDigits and give 0; the clamp keeps the
            // id at zero or above.
            sch_id = sch_id < 0 ? 0 : sch_id;

            // The request below carries no listeners, so any reaction to its result on this route
            // rests on these receivers.
            ActivityDeviceSettings.registerDeleteReceiversOf(holder.host.activity);

            try {
                String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY") ;
                // The auth key is placed in the jwt parameter as read, and the mac is URL-encoded;
                // UTF-8 is a standard charset, so the catch only logs.
                String url = Application.getStringResource(R.string.cloud_ip_port) + "/v1/elanrf/autosh?jwt=" + authKey
                        + "&mac=" + URLEncoder.encode(ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).mac, "UTF-8")
                        + "&schedule_id=" + sch_id;
                CloudRpcClient.INSTANCE.sendRequest(com.android.volley.Request.Method.DELETE, url, null, null, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            String url = "http://" + ActivityDeviceSettings.DeviceAdapter.getSchedules(holder.host).get(holder.position).description + "/api/automat/schedules/" + schedule_id;

            CloudRequestManager.INSTANCE.sendJsonRequest(com.android.volley.Request.Method.DELETE, null, url, new DeleteScheduleListener(this, schedule_id), new DeleteScheduleErrorListener(this), null);
        }
    }
}
