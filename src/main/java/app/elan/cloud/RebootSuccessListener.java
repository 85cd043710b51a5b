/*
 * Success listener for the reboot request that ignores the response body and shows a short toast
 * with the text that owner.target.a() returns for reboot_succesfull.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class RebootSuccessListener implements Response.Listener<String>{
    public final RebootClickListener owner;

    public RebootSuccessListener(RebootClickListener rebootClickListener) {
        this.owner = rebootClickListener;
    }

    @Override
    public void onResponse(String response) {
        Toast.makeText(Application.getInstance(), owner.target.a(R.string.reboot_succesfull),
                Toast.LENGTH_SHORT).show();
    }
}
