/*
 * Volley error listener for a request started from an ElanSearchFragment; on any failure it shows
 * a short elan_not_reacheable toast.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ElanErrorListener implements Response.ErrorListener{
    public final ElanSearchFragment fragment;
    public ElanErrorListener(ElanSearchFragment fragment){this.fragment = fragment;}

    @Override
    public void onErrorResponse(VolleyError error) {
        // The toast is skipped when fragment.h() returns null, and it uses the application context
        // rather than the fragment.
        if(fragment.h() != null){
            Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
        }
    }
}
