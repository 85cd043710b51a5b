/*
 * Places a SIP call to one stored doorbell and shows it full-screen, even over the lock screen.
 * onCreate looks up the doorbell by the SIP name in the intent extra, shows its name, and dials it
 * through LinphoneManager. While resumed, a Linphone core listener and a broadcast receiver are
 * registered. They are removed in onDestroy, and hangUpCall also drops the receiver. For the Dahua
 * intercom type, the unlock button sends an HTTP open-door request to the SIP server host. Static
 * accessors read or set fields of a given instance.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.SipOutgoingCallListener;
import app.ui.SipCallStateReceiver;
import app.util.Preferences;
import app.network.HttpFetchTask;
import app.database.DoorbellTable;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipOutgoingCall extends Activity  implements View.OnClickListener {
    /**
     * Created in onCreate, added to the core in each onResume and removed in onDestroy.
     */
    public LinphoneCoreListenerBase coreListener;

    /**
     * Registered in each onResume for the service-request action. It is unregistered by hangUpCall
     * or onDestroy.
     */
    public BroadcastReceiver callEndReceiver = new SipCallStateReceiver(this);

    /**
     * Holds the combined window flags from onCreate. setWindowFlags can overwrite it.
     */
    public int windowFlags;
    public Boolean callActive = false;

    public String callRequest;

    /**
     * Stays empty until onCreate reads the preference. onClick compares it with the Dahua type
     * string.
     */
    public String intercomType = "";

    public boolean whiteTheme = false;

    @Override
    public void onBackPressed() {
        // The back key is ignored while this call screen is shown.
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView((whiteTheme) ? R.layout.white_sip_outgoing_call : R.layout.sip_outgoing_call);

        intercomType = Preferences.INSTANCE.readString(getString(R.string.intercomTypeSet));

        findViewById(R.id.sipIncomingCallDeniedBtn).setOnClickListener(this);
        findViewById(R.id.sipInCallUnlock).setOnClickListener(this);

        // Four flags are ORed together. They turn the display on, dismiss the keyguard, keep the
        // screen on and show the activity over the lock screen.
        windowFlags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        windowFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        windowFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowFlags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        getWindow().addFlags(windowFlags);

        coreListener = new SipOutgoingCallListener(this);

        callRequest = getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST");
        // The result is dereferenced right away, so the SIP name must match a stored doorbell.
        DoorbellTable.Doorbell doorbell = DoorbellTable.getBySipName(callRequest);

        TextView callerTxt = findViewById(R.id.sipIncomingCallName);
        callerTxt.setText(doorbell.name);

        // Dialing happens in onCreate, so each creation of the activity starts a new outgoing
        // call.
        startOutgoingCall(doorbell);

        if(Application.isTablet()) Application.setChildWidth((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
    }

    public void onDestroy() {
        // The manager may already be destroyed, so null is checked before removing the listener.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(coreListener);
        }
        // hangUpCall may already have unregistered the receiver, in which case unregisterReceiver
        // throws IllegalArgumentException. Any exception here is ignored.
        try {
            unregisterReceiver(callEndReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        Application.setFullscreenUi(getWindow().getDecorView());
        registerReceiver(callEndReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A true fullscreen preference clears FLAG_FULLSCREEN, and a false one sets it.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.fullscreenKey))) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(lp);

        // The listener is added only while a core exists.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(coreListener);
        }
    }

    public final void startOutgoingCall(DoorbellTable.Doorbell doorbell) {
        String serverAddr = Preferences.INSTANCE.readString(getString(R.string.sipServerkey));
        // For example, sipName "door1" and server "host" give "sip:door1@host". The doorbell's
        // name is passed as the display name.
        LinphoneManager.getInstance().newOutgoingCall("sip:" + doorbell.sipName + '@' + serverAddr, doorbell.name);
    }

    public final void hangUpCall() {
        // The receiver is dropped before the call ends, so the later attempt in onDestroy throws
        // and is swallowed there.
        unregisterReceiver(callEndReceiver);
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall call = lc.getCurrentCall();
        // Ends the current call if there is one, otherwise the conference, otherwise every call.
        // After any of these, finish closes the screen.
        if (call != null) {
            lc.terminateCall(call);
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sipIncomingCallDeniedBtn:
                // Terminating incoming call
                hangUpCall();
                break;
            case R.id.sipInCallUnlock:
                if (intercomType.equals(getString(R.string.intercomTypeDahua))) {
                    // The URL reuses the SIP server preference, so the door controller must be
                    // reachable at the same host.
                    String doorLockUrl = "http://" + Preferences.INSTANCE.readString(getString(R.string.sipServerkey)) + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
                    Log.e("SipInCallUrlDoor", doorLockUrl);

                    // The stored username, the password and then the URL are passed to the task as
                    // three parameters.
                    new HttpFetchTask().execute(Preferences.INSTANCE.readString(getString(R.string.username2nKey)), Preferences.INSTANCE.readString(getString(R.string.password2nKey)), doorLockUrl);
                }
                break;
        }
    }

    /**
     * The static helpers take the activity as owner. setWindowFlags returns the value it stored.
     */
    public static String getCallRequest(ActivitySipOutgoingCall owner) {
        return owner.callRequest;
    }

    public static BroadcastReceiver getCallEndReceiver(ActivitySipOutgoingCall owner) {
        return owner.callEndReceiver;
    }

    public static int setWindowFlags(ActivitySipOutgoingCall owner, int value) {
        owner.windowFlags = value;
        return value;
    }

    public static int getWindowFlags(ActivitySipOutgoingCall owner) {
        return owner.windowFlags;
    }
}
