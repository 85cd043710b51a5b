/*
 * Shows the screen for a SIP doorbell call and ties the call to the Linphone core. onCreate looks
 * up the doorbell by the SIP name in the launching intent and picks a video source: an RTSP
 * player, a Hikvision view, an MJPEG image stream, or a plain placeholder. It also wires buttons
 * for hang-up, speakerphone, door unlock and the microphone permission. The lifecycle methods pair
 * setup and teardown: the broadcast receiver and the one-second timer start in onCreate, the core
 * listener and MJPEG stream start in onResume, and onPause, onStop and onDestroy undo them. A
 * static instance field publishes the activity only after onCreate has passed all of its early
 * returns.
 */
package cz.dratemex.ihcmarf.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import app.ui.CallTimerTask;
import app.ui.SipCallStateListener;
import app.ui.SipCallStateReceiver2;
import app.util.Preferences;
import app.device.Camera;
import app.network.HttpFetchTask;
import app.database.DoorbellTable;
import app.picker.HikvisionCameraView;
import app.picker.VideoPlayerView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Aktivita ukazovana pri prichozim hovoru
 */
public class ActivitySipInCall extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Shared by every instance and returned by getTimeFormat; it formats times as 24-hour hours,
     * minutes and seconds in the device's default locale.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Set only at the end of onCreate, after every early return, so it is left unchanged when the
     * screen ends up showing the placeholder layout; getInstance and isInstantiated read it.
     */
    public static ActivitySipInCall instance = null;

    /**
     * Holds the OR of the three window flags added in onCreate; the static getWindowFlags and
     * setWindowFlags read and replace it through a passed activity.
     */
    public int windowFlags;

    // audio ovladac
    public AudioManager audioManager;

    // priznak zapnuty/vypnuty reproduktor
    public boolean speakerOn = false;

    /**
     * Created in onCreate, added to the Linphone core on every onResume and removed only in
     * onDestroy.
     */
    public LinphoneCoreListenerBase coreListener;
    /**
     * Registered in onCreate and unregistered in onPause when the activity is finishing, or else
     * in onDestroy, whichever runs first.
     */
    public BroadcastReceiver serviceReceiver = new SipCallStateReceiver2(this);
    public Timer timer = new Timer();
    /**
     * Scheduled once in onCreate to run immediately and then every 1000 ms on the timer above.
     */
    public TimerTask timerTask = new CallTimerTask(this);
    /**
     * Counts upward through nextTick, which returns the value from before the increment.
     */
    public int tickCount = 0;
    public MjpegView smallImageView;
    /**
     * True only when a doorbell was found and its vendor is not iHC; onPause and onResume test it
     * before reading callRequest, so they never reach a null request.
     */
    public boolean streamEnabled;

    // video

    public VideoPlayerView cameraPlayer;
    public HikvisionCameraView hikvisionController;

    /**
     * Null when the intent's SIP name matches no stored doorbell; that case selects the
     * unknown-caller label and the placeholder layout.
     */
    public DoorbellTable.Doorbell callRequest;
    public String intercomType = "";

    public boolean whiteTheme = false;

    /**
     * Inicializace aktivity, nastaveni vzhledu, nastaveni handleru nad prvky ovladacich komponent
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // nastaveni orientace displeje

        Application.setOrientationForScreen(this);

        // This flag picks between the white and the default variants of the layout and of each
        // speaker icon.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

        setContentView(whiteTheme ? R.layout.white_sip_in_call : R.layout.sip_in_call);

        this.intercomType = Preferences.INSTANCE.readString(getString(R.string.intercomTypeSet));

        // tlacitko hangup

        findViewById(R.id.sipInCallEndCall).setOnClickListener(this);

        // tlacitko toggle speaker

        findViewById(R.id.sipInCallSpeaker).setOnClickListener(this);

        // tlacitko unlock

        findViewById(R.id.sipInCallUnlock).setOnClickListener(this);

        // tlacitko hangup v single call layout

        findViewById(R.id.sipInCallEndCallSingle).setOnClickListener(this);

        // Tapping the bar requests the microphone permission, while the hide button below only
        // hides the bar.
        findViewById(R.id.micPermissionBar).setOnClickListener(this);
        findViewById(R.id.micPermissionHide).setOnClickListener(this);

        // kontrola povoleni mikrofonu
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The bar appears only while RECORD_AUDIO is not granted; it is hidden again after a
            // grant in onRequestPermissionsResult or when the hide button is tapped.
            findViewById(R.id.micPermissionBar).setVisibility(View.VISIBLE);
        }

        ((ImageView) findViewById(R.id.sipInCallSpeaker)).setImageResource(whiteTheme ? R.drawable.w_intercom_mute_on : R.drawable.mute_on);

        // Matches the mute_on icon set just above, so the first speaker tap turns the speakerphone
        // on.
        speakerOn = false;

        callRequest = DoorbellTable.getBySipName(getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST"));
        streamEnabled = callRequest != null && callRequest.vendor != DoorbellTable.DoorbellVendor.iHC;
        smallImageView = findViewById(R.id.sipInCallSmallImage);
        TextView caller = findViewById(R.id.sipInCallName);

        if (callRequest == null) {
            caller.setText(R.string.sipUnknownCaller);
        } else {
            caller.setText(callRequest.name);
        }

        // Together these flags let the call screen show over the lock screen, dismiss a non-secure
        // keyguard and keep the display on during the call.
        windowFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        windowFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        windowFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(windowFlags);

        // Registered before the layout branches below, so it is active even when onCreate returns
        // early.
        registerReceiver(serviceReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));

        coreListener = new SipCallStateListener(this);

        // Started before the early returns as well, so it ticks on every call screen, including
        // the placeholder ones.
        timer.schedule(timerTask, 0, 1000);

        // With no doorbell record there is no video, so only the single hang-up button is shown
        // and the method returns before instance is set.
        if (callRequest == null) {
            findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
            findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
            findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.GONE);
            findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.VISIBLE);
            return;
        } else {
            // The branches are tried in order: an rtsp URL on any device except Hikvision gets the
            // video player whatever streamEnabled says, a Hikvision device gets its own view, and
            // everything else falls to the MJPEG stream or the placeholder.
            if (callRequest.url.startsWith("rtsp://") && callRequest.deviceType != DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
                findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
                findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.GONE);
                // nastavit video
                FrameLayout videoWrapper = findViewById(R.id.cameraView);
                // When the chosen layout has no cameraView, cameraPlayer stays null and onStart,
                // onStop and onDestroy skip it.
                if (videoWrapper != null) {
                    videoWrapper.setVisibility(View.VISIBLE);
                    View viewRoot = findViewById(android.R.id.content).getRootView();
                    cameraPlayer = new VideoPlayerView(viewRoot, this, videoWrapper, callRequest);
                    cameraPlayer.initPlayer();
                }
            } else if (callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
                findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
                findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
                findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.GONE);
                findViewById(R.id.cameraView).setVisibility(View.GONE);
                findViewById(R.id.hikvisionView).setVisibility(View.VISIBLE);

                View viewRoot = findViewById(android.R.id.content).getRootView();
                // The Hikvision controller is started here, stopped in onDestroy, and also used by
                // the unlock button.
                hikvisionController = new HikvisionCameraView(viewRoot, this, callRequest);
                hikvisionController.start();
            }
            else {
                // nastavit proud obrazku z IP kamery (pokud je pritomna)
                if (streamEnabled) {
                    Camera dae = new Camera();

                    dae.macAddress = callRequest.url;
                    dae.snapshotUrl = callRequest.username;
                    dae.mjpegUrl = callRequest.password;

                    // The MJPEG view gets the Helios stream type for Helios doorbells and the
                    // classic type for every other vendor.
                    smallImageView.configureAndStart(dae, 5,
                            callRequest.vendor == DoorbellTable.DoorbellVendor.helios ?
                                    MjpegView.CameraVendor.helios :
                                    MjpegView.CameraVendor.classic
                    );

                } else {
                    // bez kamery
                    findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
                    // This is the same single-button layout as for an unknown caller, and the
                    // return again skips setting instance and the tablet width.
                    findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
                    findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.GONE);
                    findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        instance = this;

        // On tablets the first child of the content view is passed with mainLayout to
        // Application.setChildWidth.
        if(Application.isTablet()) {
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
        }
    }

    /**
     * Destruktor
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null-returning getter is used because the Linphone manager may already be destroyed
        // when the activity goes away.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        if(lc!=null) {
            lc.removeListener(coreListener);
        }

        // onPause may already have unregistered the receiver when finishing; a second unregister
        // throws IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(serviceReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }

        if (cameraPlayer != null) {
            cameraPlayer.releasePlayer();
        }

        if (hikvisionController != null) {
            hikvisionController.stopPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is unregistered early only when the activity is leaving for good, so a
        // temporary pause keeps receiving call-state broadcasts.
        if(isFinishing()) {
            try {
                unregisterReceiver(serviceReceiver);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }

        if (!streamEnabled) {
            return;
        }

        // RTSP and Hikvision video is handled by onStart, onStop and onDestroy, so only the MJPEG
        // stream is stopped here.
        if (callRequest.url.startsWith("rtsp://") || callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
            return;
        }

        smallImageView.stopStream();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches the request made from the permission bar in onClick; the bar is
            // hidden only when the single result is a grant, and a denial leaves it visible.
            case 2:
                // Request for microphone permission.
                if (grantResults != null && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
                    Toast.makeText(ActivitySipInCall.this, R.string.micPermissionGranded, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Application.setFullscreenUi(getWindow().getDecorView());
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // A true fullscreenKey preference clears FLAG_FULLSCREEN and any other value sets it;
        // setAttributes writes the modified attributes back so the change takes effect.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.fullscreenKey))) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        if(lc!=null) {
            // The listener is attached on each resume, and a muted microphone is unmuted so the
            // caller can be heard.
            lc.addListener(coreListener);
            if(lc.isMicMuted()) {
                lc.muteMic(false);
            }
        }

        if (!streamEnabled) {
            return;
        }

        if (callRequest.url.startsWith("rtsp://") || callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
            return;
        }

        // Restarts the MJPEG stream that onPause stopped.
        smallImageView.startStream();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Playback follows visibility: it starts in onStart with the overlay hidden, stops in
        // onStop and is released in onDestroy.
        if (cameraPlayer != null) {
            cameraPlayer.startPlayback();
            cameraPlayer.toggleOverlay(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (cameraPlayer != null) {
            cameraPlayer.stopPlayback();
        }
    }

    /**
     * The empty override means pressing Back does not leave the call screen.
     */
    @Override
    public void onBackPressed() {
        // osetreno vlozenim prazdne metody - zakazat Back button
    }

    /**
     * Zpracovani kliku Hangup a Toggle speaker
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.sipInCallEndCall:
            case R.id.sipInCallEndCallSingle:
                endCall();
                break;
            case R.id.sipInCallSpeaker:
                // The AudioManager is fetched on the first speaker tap and reused after that.
                if(audioManager==null) {
                    audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                }

                if(audioManager!=null) {
                    // Each tap flips speakerOn and routes audio to match, for example false
                    // becomes true, the speakerphone turns on and the icon changes to mute_off;
                    // the next tap returns to mute_on.
                    speakerOn = !speakerOn;
                    audioManager.setSpeakerphoneOn(speakerOn);

                    if (speakerOn) {
                        ((ImageView) findViewById(R.id.sipInCallSpeaker)).setImageResource(whiteTheme ? R.drawable.w_intercom_mute_off : R.drawable.mute_off);
                    } else {
                        Log.d("ActivitySipInCall", "Toggle speaker off, routing back to earpiece");
                        ((ImageView) findViewById(R.id.sipInCallSpeaker)).setImageResource(whiteTheme ? R.drawable.w_intercom_mute_on : R.drawable.mute_on);
                    }
                }
                break;
            case R.id.sipInCallUnlock:
                // The unlock path is chosen in this order: Dahua uses an HTTP open-door request,
                // Hikvision uses its controller if one was created, and a doorlock that is a valid
                // URL is fetched. Any other doorlock text, or an empty one, sends the DTMF switch
                // code instead, so non-URL doorlock text is never sent itself.
                if (callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellDahua) {
                    openDahuaDoor();
                } else if (callRequest.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
                    if (hikvisionController != null) {
                        hikvisionController.unlock();
                    }
                } else if (!TextUtils.isEmpty(callRequest.doorlock)) {
                    if (URLUtil.isValidUrl(callRequest.doorlock)) {
                        openCustomUrl();
                    } else {
                        sendDtmfCode();
                    }
                } else {
                    sendDtmfCode();
                }
                break;
            case R.id.micPermissionBar:
                // Runtime permission requests apply only from API 23, so on older versions tapping
                // the bar does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    // nastaveni povoleni mikrofonu
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ActivitySipInCall.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    }
                }
                break;
            case R.id.micPermissionHide:
                findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Otevrit branu Dahua
     */
    public final void openDahuaDoor() {
        String cameraIpUrl = callRequest.url.replace("rtsp://", "http://");

        String cameraName = callRequest.username;
        String cameraPsw = callRequest.password;
        String cameraTrigger = TextUtils.isEmpty(callRequest.doorlock) ? cameraIpUrl + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote" : callRequest.doorlock;

        new HttpFetchTask().execute(cameraName, cameraPsw, cameraTrigger);
    }

    /**
     * Otevrit vlastni trigger
     */
    public final void openCustomUrl() {
        // The custom trigger URL is fetched with null for both the user name and the password.
        new HttpFetchTask().execute(null, null, callRequest.doorlock);
    }

    /**
     * Konec hovoru
     */
    public final void endCall() {
        // The current call is ended if there is one, otherwise an active conference, otherwise all
        // calls; finish runs in every case.
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall currentCall = lc.getCurrentCall();

        if (currentCall != null) {
            lc.terminateCall(currentCall);
        } else if (lc.isInConference()) {
            lc.terminateConference();
        } else {
            lc.terminateAllCalls();
        }

        finish();
    }

    /**
     * Odeslat DTMF kod pro otevreni brany/dveri
     */
    public final void sendDtmfCode() {
        // Does nothing while the Linphone service is not ready.
        if(!LinphoneService.isReady()) return;

        LinphoneCore lc = LinphoneManager.getLc();

        LinphonePreferences preferences = LinphonePreferences.instance();
        // Switches DTMF transport to SIP INFO messages instead of RFC 2833 events before sending.
        preferences.sendDtmfsAsRfc2833(false);
        preferences.sendDTMFsAsSipInfo(true);
        lc.stopDtmf();
        // Only the first character of switchCode is used, so "5#" sends just '5'. It is played
        // locally for 100 ms and then sent on the call, and with no call or an empty code only
        // stopDtmf runs.
        if(lc.isIncall() && this.callRequest.switchCode.length()>0) {
            char dtmf = String.valueOf(this.callRequest.switchCode).charAt(0);
            lc.playDtmf(dtmf, 100);
            lc.sendDtmf(dtmf);
            lc.stopDtmf();
        }
    }

    /**
     * Handler pro zapnuti/vypnuti male video control po kliknuti na male video control
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ANDing getAction with getActionMasked yields the masked action, so pointer-index bits do
        // not affect matching. DOWN hides the small image, and UP falls through into CANCEL, so
        // both show it again. Returning false leaves the event to other handlers.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                smallImageView.setVisibility(View.INVISIBLE);
                break;
            }
            case MotionEvent.ACTION_UP: {
            }
            case MotionEvent.ACTION_CANCEL: {
                smallImageView.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Throws rather than returning null when no activity has reached the end of onCreate;
     * isInstantiated lets callers check first.
     */
    public static final ActivitySipInCall getInstance() {
        if(ActivitySipInCall.instance==null) {
            throw new RuntimeException("ActivitySipInCall not instantiated yet");
        }

        return ActivitySipInCall.instance;
    }

    public static final boolean isInstantiated() {
        return ActivitySipInCall.instance != null;
    }

    /**
     * These static accessors expose per-instance state to code that holds a reference to the
     * activity.
     */
    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    public static int getTickCount(ActivitySipInCall activitySipInCall) {
        return activitySipInCall.tickCount;
    }

    public static Timer getTimer(ActivitySipInCall activitySipInCall) {
        return activitySipInCall.timer;
    }

    public static int nextTick(ActivitySipInCall activitySipInCall) {
        // Post-increment: with tickCount at 3 it returns 3 and leaves the field at 4.
        return activitySipInCall.tickCount++;
    }

    public static int getWindowFlags(ActivitySipInCall activitySipInCall) {
        return activitySipInCall.windowFlags;
    }

    public static int setWindowFlags(ActivitySipInCall activitySipInCall, int flags) {
        // Only stores the flags and returns them; the window itself is not changed here.
        activitySipInCall.windowFlags = flags;
        return activitySipInCall.windowFlags;
    }

    public static DoorbellTable.Doorbell getCallRequest(ActivitySipInCall activitySipInCall) {
        // Null when the call did not match a stored doorbell.
        return activitySipInCall.callRequest;
    }
}
