/*
 * Error listener for the reboot request: on any Volley error it shows a short toast whose text
 * comes from owner.target.a() applied to the reboot_failed string resource.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class RebootErrorListener implements Response.ErrorListener{
    public final RebootClickListener owner;

    public RebootErrorListener(RebootClickListener rebootClickListener){
        this.owner = rebootClickListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), owner.target.a(R.string.reboot_failed),
                Toast.LENGTH_SHORT).show();
    }
}
