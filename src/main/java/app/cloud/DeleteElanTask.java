package app.cloud;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.network.CloudRpcClient;
import app.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteElanTask implements Runnable {
    public final ElanLongClickListener listener;

    public DeleteElanTask(ElanLongClickListener elanLongClickListener) {
        listener = elanLongClickListener;
    }

    @Override
    public void run() {

        try {
            JSONObject request = new JSONObject();
            request.put("mac", listener.elan.mac);

            String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            String address = Application.getStringResource(R.string.cloud_ip_port);
            String URL = address + "/v1/devices?jwt=" + authKey;
            CloudRpcClient.INSTANCE.sendRequest(Request.Method.DELETE, URL, request, new DeleteElanSuccessListener(this), new DeleteElanErrorListener(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
