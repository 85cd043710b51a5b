/*
 * Fragment with one button that starts an outgoing SIP call. Its view method inflates the white or
 * standard layout according to the stored theme flag and wires the accept button to this fragment.
 * A click launches ActivitySipOutgoingCall with the stored username as call request, but only when
 * LinphoneService reports ready.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipOutgoingCall;

import org.linphone.LinphoneService;

public class SipCallFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Set from the enableWhite preference while the view is built; false until then.
     */
    public boolean whiteTheme = false;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        View v = inflater.inflate(whiteTheme ? R.layout.white_fragment_2n : R.layout.fragment_2n, container, false);
        v.findViewById(R.id.sipIncomingCallAcceptBtn).setOnClickListener(this);
        return v;

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sipIncomingCallAcceptBtn) {
            // When the service is not ready the click is dropped with no feedback.
            if (LinphoneService.isReady()) {
                Intent intent = new Intent(h(), ActivitySipOutgoingCall.class);
                // The extra key is this literal text, so the receiving activity has to read it
                // under exactly the same string.
                intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", Preferences.INSTANCE.readString(a(R.string.sipUsername2nKey)));
                a(intent);
            }
        }
    }

}
