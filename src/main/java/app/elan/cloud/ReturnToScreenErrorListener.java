/*
 * Handles a failed ELAN info request started via ElanInfoListener. A 401 response still navigates:
 * to the room list when the fragment came from the application guide, otherwise to the home
 * fragment. Any other status, or no network response, shows a not-reachable toast.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;

public class ReturnToScreenErrorListener
    implements Response.ErrorListener {
    public final ElanInfoListener owner;

    public ReturnToScreenErrorListener(ElanInfoListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When h() is null nothing happens, not even a toast.
        if (owner.owner.h() != null) {
            // error may be null, and Volley leaves networkResponse null when no HTTP reply
            // arrived, such as on a timeout or with no connection.
            NetworkResponse networkResponse = error != null ? error.networkResponse : null;
            if (networkResponse != null) {
                if (networkResponse.statusCode == 401) {
                    if (AddElanFragment2.isFromGuide(owner.owner)) {
                        ((ActivityApplicationGuide) owner.owner.h()).showRoomListFragment();
                    } else {
                        ((ActivityElan) owner.owner.h()).showHomeFragment(false);
                    }
                } else {
                    Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
