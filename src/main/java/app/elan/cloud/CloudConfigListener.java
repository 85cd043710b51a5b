/*
 * Handles a successful cloud-configuration POST: shows a success toast, ends the session, then
 * asks the fragment reached through the runnable's owner to start waiting for the cloud
 * connection.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;

import app.util.SessionManager;

public class CloudConfigListener
    implements Response.Listener<String> {
    public final CloudConfigRunnable owner;

    public CloudConfigListener(CloudConfigRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        Toast.makeText(owner.owner.h(), R.string.configureCloudSuccessful, Toast.LENGTH_SHORT).show();
        SessionManager.INSTANCE.stopSession();
        owner.owner.startConnectWait();
    }
}
