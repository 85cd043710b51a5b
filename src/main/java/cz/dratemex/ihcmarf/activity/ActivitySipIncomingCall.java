/*
 * Shows a full-screen incoming SIP call screen for a doorbell. It looks up the caller in
 * DoorbellTable by the SIP name passed in the intent, then picks a preview: an RTSP video player,
 * a Hikvision view, a Helios MJPEG stream or a static placeholder. onCreate builds the UI and a
 * call-state listener, and onResume attaches that listener, registers the end-of-call receiver and
 * finds the ringing Linphone call, finishing if there is none. onPause and onDestroy undo this.
 * The buttons accept the call, reject it, or unlock the door through a Dahua HTTP request, a
 * doorlock URL or a single DTMF digit.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import app.ui.CallStateListener;
import app.ui.CallStateReceiver;
import app.ui.StartInCallTask;
import app.util.Preferences;
import app.device.Camera;
import app.network.HttpFetchTask;
import app.database.DoorbellTable;
import app.picker.HikvisionCameraView;
import app.picker.VideoPlayerView;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipIncomingCall extends Activity implements View.OnClickListener {
	/**
	 * Assigned in onCreate and onResume and not set back to null anywhere in this class; the
	 * static accessors below read it.
	 */
	public static ActivitySipIncomingCall instance;

    /**
     * Set in onResume to the first Linphone call in the IncomingReceived state; accept, reject and
     * the post-accept video check all act on it.
     */
    public LinphoneCall incomingCall;
    public LinphoneCoreListenerBase coreListener;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * screen is in the foreground.
     */
    public BroadcastReceiver callEndReceiver = new CallStateReceiver(this);;

    public MjpegView smallImageView;
    public VideoPlayerView cameraController;

    /**
     * Holds the screen-on, keyguard and lock-screen flags added in onCreate; the static accessors
     * below read and replace the stored value.
     */
    public int windowFlags;

    public DoorbellTable.Doorbell callRequest;
    public String callRequestData;
    /**
     * Not assigned in this class; it is only read through getCallState.
     */
    public LinphoneCall.State callState;

    public String intercomType = "";

    //block player from autostarting on start
    public boolean autoStartBlocked = false;
    /**
     * Selects the white or the default layout in onCreate.
     */
    public boolean whiteTheme = false;

    public HikvisionCameraView hikvisionController;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView((whiteTheme) ? R.layout.white_sip_incoming_call : R.layout.sip_incoming_call);

        intercomType = Preferences.INSTANCE.readString(getString(R.string.intercomTypeSet));

		// The SIP name from the intent is the key into DoorbellTable; no match leaves callRequest
		// null, so the caller shows as unknown and no preview starts.
		callRequestData = getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST");

        callRequest = DoorbellTable.getBySipName(callRequestData);

        TextView callerTxt = findViewById(R.id.sipIncomingCallName);
        if(callRequest == null){
            callerTxt.setText(R.string.sipUnknownCaller);
            // A Dahua intercom setting overrides the unknown-caller label with the Dahua camera
            // name.
            if(intercomType.equals(getString(R.string.intercomTypeDahua))){callerTxt.setText(R.string.camera_type_dahua);}
        }else{
            callerTxt.setText(callRequest.name);

            smallImageView = findViewById(R.id.sipIncomingCallSmallImage);
            // The branch order decides the preview. An RTSP URL on a non-Hikvision device gets the
            // video player, and Hikvision gets its own view whatever its URL. Helios gets MJPEG
            // only when its URL is not RTSP, and everything else gets the placeholder.
            if(callRequest.url.startsWith("rtsp://") && callRequest.deviceType != DoorbellTable.DoorbellDeviceType.doorbellHikvision){
                // The unlock button is hidden in every video branch and stays visible only in the
                // placeholder branch.
                findViewById(R.id.sipIncomingCallUnlock).setVisibility(View.GONE);
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
                smallImageView.setVisibility(View.GONE);
                FrameLayout cameraView = (FrameLayout)findViewById(R.id.cameraView);

                // The chosen layout may lack cameraView; cameraController then stays null, which
                // the lifecycle methods check before using it.
                if (cameraView != null) {
                    cameraView.setVisibility(View.VISIBLE);
                    View view = getWindow().findViewById(android.R.id.content).getRootView();
                    cameraController = new VideoPlayerView(view, this, cameraView, callRequest);
                    cameraController.initPlayer();
                }
            } else if (callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision){
                findViewById(R.id.sipIncomingCallUnlock).setVisibility(View.GONE);
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
                smallImageView.setVisibility(View.GONE);

                findViewById(R.id.hikvisionView).setVisibility(View.VISIBLE);
                View view = getWindow().findViewById(android.R.id.content).getRootView();
                hikvisionController = new HikvisionCameraView(view, this, callRequest);
                hikvisionController.start();
            } else if (callRequest.vendor == DoorbellTable.DoorbellVendor.helios) {
                findViewById(R.id.sipIncomingCallUnlock).setVisibility(View.GONE);
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
                smallImageView.setVisibility(View.VISIBLE);

                Camera camera = new Camera();
                camera.url = callRequest.url;
                camera.username = callRequest.username;
                camera.password = callRequest.password;

                // The branch condition already requires Helios, so the ternary always picks
                // MjpegView.CameraVendor.helios here.
                smallImageView.configureAndStart(camera, 5, callRequest.vendor == DoorbellTable.DoorbellVendor.helios ? MjpegView.CameraVendor.helios : MjpegView.CameraVendor.classic);
            } else {
                findViewById(R.id.sipIncomingCallSmallImage).setVisibility(View.GONE);
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.sipIncomingCallAcceptBtn).setOnClickListener(this);
        findViewById(R.id.sipIncomingCallDeniedBtn).setOnClickListener(this);
        findViewById(R.id.sipIncomingCallUnlock).setOnClickListener(this);

        // These flags let the call screen wake the device, stay on and appear over the lock
        // screen.
        windowFlags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        windowFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        windowFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowFlags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        getWindow().addFlags(windowFlags);

        // The listener is only created here; onResume adds it to the Linphone core and onDestroy
        // removes it.
        coreListener = new CallStateListener(this);

		instance = this;

        if(Application.isTablet()) Application.setChildWidth((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
	}

	public void onDestroy() {
		super.onDestroy();
        // The core may already be torn down, so the listener is removed only when a core still
        // exists.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(coreListener);
        }
        if(callRequest != null && (callRequest.vendor == DoorbellTable.DoorbellVendor.helios || !TextUtils.isEmpty(callRequest.url))){
            if (cameraController != null) {
                cameraController.releasePlayer();
            }
            if (hikvisionController != null) {
                hikvisionController.stopPreview();
            }
        }

    }

    public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that case is silently ignored.
		try {
			unregisterReceiver(callEndReceiver);
		} catch (IllegalArgumentException e) {}

        // This mirrors the condition in onResume, so the MJPEG stream is only stopped for
        // non-RTSP, non-Hikvision doorbells.
        if(callRequest != null && (callRequest.vendor == DoorbellTable.DoorbellVendor.helios || !TextUtils.isEmpty(callRequest.url))
                && !callRequest.url.startsWith("rtsp://")
                && callRequest.deviceType != DoorbellTable.DoorbellDeviceType.doorbellHikvision){
            smallImageView.stopStream();
        }
	}

	public void onResume() {
		super.onResume();

        Application.setFullscreenUi(getWindow().getDecorView());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // When the preference is true, FLAG_FULLSCREEN is cleared; when it is false, the flag is
        // set.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.fullscreenKey))) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(lp);

		instance = this;
		registerReceiver(callEndReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));
        // If adding the listener throws, onResume returns before the call lookup, so the screen
        // stays open without a fresh incomingCall.
        try {
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.addListener(coreListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			// incomingCall is not cleared first, so a call found on an earlier resume stays in
			// place when no ringing call is found now.
			for (LinphoneCall call: LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
				if (LinphoneCall.State.IncomingReceived == call.getState()) {
					incomingCall = call;
					break;
				}
			}
		}

		// Without a ringing call there is nothing to answer, so the screen closes itself.
		if (incomingCall == null) {
			Log.e("ActivitySipIncomingCall", "Couldn't find incoming call");
			finish();
			return;
		}
        if(callRequest != null && (callRequest.vendor == DoorbellTable.DoorbellVendor.helios || !TextUtils.isEmpty(callRequest.url))
                && !callRequest.url.startsWith("rtsp://")
                && callRequest.deviceType != DoorbellTable.DoorbellDeviceType.doorbellHikvision){
            smallImageView.startStream();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // RTSP playback starts on every onStart unless autoStartBlocked is set, and the player
        // overlay is hidden.
        if(callRequest != null && (callRequest.vendor == DoorbellTable.DoorbellVendor.helios || !TextUtils.isEmpty(callRequest.url))){
            if(cameraController != null && !autoStartBlocked){
                cameraController.startPlayback();
                cameraController.toggleOverlay(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops RTSP playback when the screen leaves view; the player itself is released only in
        // onDestroy.
        if(callRequest != null && (callRequest.vendor == DoorbellTable.DoorbellVendor.helios || !TextUtils.isEmpty(callRequest.url))){
            if(cameraController != null)
                cameraController.stopPlayback();
        }
    }

    public final void terminateCall2() {
        LinphoneManager.getLc().terminateCall(incomingCall);
    }

    public final void acceptCall() {
        // The accept parameters come from the core for this specific call, with low bandwidth
        // added on slow connections.
        LinphoneCallParams params = LinphoneManager.getLc().createCallParams(incomingCall);

        if (!LinphoneUtils.isHighBandwidthConnection(this)) {
            params.enableLowBandwidth(true);
            Log.d("ActivitySipIncomingCall", "Low bandwidth enabled in call params");
        }

        boolean callStatus=LinphoneManager.getInstance().acceptCallWithParams(incomingCall, params);
        if (!callStatus) {
            Toast.makeText(this, "Could not accept call", Toast.LENGTH_LONG).show();
        } else {
            // The in-call screen is scheduled only when the main activity (the tablet or phone
            // variant) exists; otherwise this method returns and leaves the current screen as it
            // is.
            if (Application.isTablet()) {
                if (!ActivityMainTablet.isActive()) {
                    return;
                }
            }else if(!ActivityMain.isInstantiated()) {
                return;
            }

            LinphoneCallParams remoteParams = incomingCall.getRemoteParams();
            // When the remote side offers no video or video requests aren't auto-accepted, the
            // Hikvision preview stops and StartInCallTask runs 1000 ms later on this thread's
            // looper.
            if (remoteParams == null || !remoteParams.getVideoEnabled() || !LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                if(hikvisionController != null) hikvisionController.stopPreview();
                final long delayMS = 1000L;
                new Handler().postDelayed(new StartInCallTask(this),delayMS);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back button is ignored, so the call can only be left through the accept, reject or
        // unlock buttons.
        return;
    }

    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sipIncomingCallAcceptBtn:
			acceptCall();
			break;
		case R.id.sipIncomingCallDeniedBtn:
            // Terminating incoming call
			terminateCall2();
			break;
        case R.id.sipIncomingCallUnlock:
            // A Dahua device always uses openDoorDahua, a doorlock value that is a valid URL is
            // fetched directly, and any other case, including a non-URL doorlock, falls back to
            // the DTMF unlock.
            if(callRequest != null && callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellDahua){
                openDoorDahua();
            }else if(callRequest != null && !TextUtils.isEmpty(callRequest.doorlock)){
                if(URLUtil.isValidUrl(callRequest.doorlock)){
                    openDoorByUrl();
                }else{
                    unlockAndClose();
                }
            }else{
                unlockAndClose();
            }

			break;
		}
	}

    public final void openDoorDahua(){
        String url = callRequest.url;
        url = url.replace("rtsp://","http://");

        String auth = callRequest.username;
        String passw = callRequest.password;
        String doorLockUrl;

        // A configured doorlock URL takes precedence over the built-in Dahua CGI path.
        if(!TextUtils.isEmpty(callRequest.doorlock)){
            doorLockUrl = callRequest.doorlock;
        }else{
            doorLockUrl = url + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
        }

        // Passes the doorbell credentials as the first two arguments; openDoorByUrl passes null
        // for both.
        new HttpFetchTask().execute(auth, passw, doorLockUrl);
    }

    public final void openDoorByUrl(){
        new HttpFetchTask().execute(null, null, callRequest.doorlock);
    }

	public final void unlockAndClose(){
        // When the service isn't ready, nothing happens and the screen stays open.
        if (!LinphoneService.isReady()) {
            return;
        }

        LinphoneCore lc = LinphoneManager.getLc();

        try {
            // Answers the current call so that a DTMF can be sent in it; a failure is only logged
            // and the steps below still run.
            lc.acceptCall(lc.getCurrentCall());
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        LinphonePreferences mPrefs = LinphonePreferences.instance();
        // The digit is sent as SIP INFO instead of an RTP event.
        mPrefs.sendDtmfsAsRfc2833(false);
        mPrefs.sendDTMFsAsSipInfo(true);

        // Never send more than one DTMF
        if (lc.isIncall() && callRequest != null && callRequest.switchCode.length() > 0) {
            // Only the first character of switchCode is used; for example, "5#" plays and sends
            // '5', with a 100 ms local tone.
            lc.playDtmf(String.valueOf(callRequest.switchCode).charAt(0), 100);
            lc.sendDtmf(String.valueOf(callRequest.switchCode).charAt(0));
            lc.stopDtmf();
        }

        // A short pause before hanging up.
        try{ Thread.sleep(50); }catch (InterruptedException e){ e.printStackTrace(); }

        // Hangs up the current call and closes the screen, so unlocking ends the call.
        lc.terminateCall(lc.getCurrentCall());

        finish();
    }

    public static ActivitySipIncomingCall getInstance() {
        return instance;
    }

    /**
     * Unlike getInstance, this throws instead of returning null when no activity has been created.
     */
    public static final ActivitySipIncomingCall requireInstance() {
        if (instance != null) return instance;

        throw new RuntimeException("ActivitySipIncomingCall not instantiated yet");
    }

    public static final boolean isInstanceCreated() {
        return instance != null;
    }

	/**
	 * Static accessors that take the activity as a parameter and read or write its fields
	 * directly.
	 */
	public static LinphoneCall.State getCallState(ActivitySipIncomingCall owner) {
		return owner.callState;
	}

	/**
	 * Returns the value it stored so it can be used inline; it does not change flags already
	 * applied to the window.
	 */
	public static int setWindowFlags(ActivitySipIncomingCall owner, int value) {
		owner.windowFlags = value;
		return value;
	}

	public static int getWindowFlags(ActivitySipIncomingCall owner) {
		return owner.windowFlags;
	}

	public static DoorbellTable.Doorbell getCallRequest(ActivitySipIncomingCall owner) {
		return owner.callRequest;
	}
}
