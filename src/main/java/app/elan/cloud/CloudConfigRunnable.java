/*
 * Builds and sends the POST that writes cloud credentials to an ELAN. The home name is URL-encoded
 * and the password SHA-1 hashed twice, and both go into the fragment's connect-parameter template.
 * The request goes to /set_cloud on the stored IP and port, and CloudConfigListener and
 * CloudConfigErrorListener, each given this runnable, handle the reply.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;

import app.network.CloudRequestManager;
import app.util.CommonUtils;
import app.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CloudConfigRunnable implements Runnable {
    public final AddElanFragment owner;
    public CloudConfigRunnable(final AddElanFragment owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            final String homeId = URLEncoder.encode(AddElanFragment.getUsernameField(owner).getText().toString(), "UTF-8");
            final String sha1Home = CommonUtils.sha1(CommonUtils.sha1(AddElanFragment.getPasswordField(owner).getText().toString()));

            final String url = "http://" + AddElanFragment.getElan(owner).ip + ":" + AddElanFragment.getElan(owner).port + "/set_cloud";
            // The replaceName and replacePassword placeholders are swapped literally, with every
            // occurrence replaced.
            final String request = AddElanFragment.getConnectParams().replace("replaceName", homeId).replace("replacePassword", sha1Home);
            CloudRequestManager.INSTANCE.sendStringRequest(Request.Method.POST, url, request,
                new CloudConfigListener(this), new CloudConfigErrorListener(this));

        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected; it still ends the
            // session and reports an error.
            e.printStackTrace();
            SessionManager.INSTANCE.stopSession();
            Toast.makeText(owner.h(), R.string.unexpectedError, Toast.LENGTH_SHORT).show();
        }
    }
}
