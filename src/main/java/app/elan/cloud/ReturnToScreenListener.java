/*
 * Handles a successful ELAN info reply by navigating: to the room list when the fragment came from
 * the application guide, otherwise to the home fragment with false.
 */
package app.elan.cloud;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import org.json.JSONObject;

public class ReturnToScreenListener
    implements Response.Listener<JSONObject> {

    public final ElanInfoListener owner;
    public ReturnToScreenListener(final ElanInfoListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response body is not read; when h() is null no navigation happens.
        if (owner.owner.h() != null) {
            if (AddElanFragment2.isFromGuide(owner.owner)) {
                ((ActivityApplicationGuide) owner.owner.h()).showRoomListFragment();
            } else {
                ((ActivityElan) owner.owner.h()).showHomeFragment(false);
            }
        }
    }
}
