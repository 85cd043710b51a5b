/*
 * Sends the cloud request that removes one device. run builds a URL from the cloud address
 * resource, the stored CLOUD_AUTHKEY and the URL-encoded MAC of the listener's elan. It then
 * issues an HTTP DELETE with no body through CloudRpcClient, handing itself to both result
 * listeners.
 */
package app.cloud;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.network.CloudRpcClient;
import app.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeleteElanTask implements Runnable {
    public final ElanLongClickListener listener;

    public DeleteElanTask(ElanLongClickListener elanLongClickListener) {
        listener = elanLongClickListener;
    }

    @Override
    public void run() {

        try {
            String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            String address = Application.getStringResource(R.string.cloud_ip_port);
            // Only the MAC is URL-encoded, so AA:BB becomes AA%3ABB, while the key goes in as
            // stored.
            String URL = address + "/v1/devices?jwt=" + authKey + "&mac=" + URLEncoder.encode(listener.elan.mac, "UTF-8");
            CloudRpcClient.INSTANCE.sendRequest(Request.Method.DELETE, URL, null, new DeleteElanSuccessListener(this), new DeleteElanErrorListener(this));

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, only the stack trace is printed and no request is sent.
            e.printStackTrace();
        }

    }
}
