/*
 * Volley success listener that ignores the JSON body and, when fragment.h() is non-null, moves to
 * the next screen of whichever activity the ElanSearchFragment was opened from.
 */
package app.elan.cloud;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import org.json.JSONObject;

public class ElanLabelListener implements Response.Listener<JSONObject>{
    public final ElanSearchFragment fragment;
    public ElanLabelListener(ElanSearchFragment fragment){this.fragment = fragment;}

    @Override
    public void onResponse(JSONObject response) {

        if(fragment.h() != null) {
            // The origin is tested in order, guide first and then app update; any other case casts
            // fragment.h() to ActivityElan and calls showHomeFragment(false).
            if (ElanSearchFragment.isFromGuide(fragment)) {
                ((ActivityApplicationGuide) fragment.h()).showRoomListFragment();
            } else if (ElanSearchFragment.isFromAppUpdate(fragment)) {
                ((ActivityAppUpdate) fragment.h()).exitFragment();
            } else {
                ((ActivityElan) fragment.h()).showHomeFragment(false);
            }
        }
    }
}
