/*
 * Lets the user edit SIP settings, switch SIP on or off and pick between two intercom types,
 * reading each value from the shared Preferences store. onCreate fills each field from Preferences
 * and attaches a watcher to it, and the stored intercom type decides which fields and the contacts
 * row are shown; handleAction applies the same visibility split when the picker returns a choice.
 * The registration state is read from LinphoneManager in onCreate, onResume and refreshStatus, and
 * delayed tasks check it again after the service is started or stopped. Leaving through back or
 * the left control box first saves a Dahua doorbell record when that type is active, then opens
 * guide page 7 or closes.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v7.app.AlertDialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.SipStatusRunnable;
import app.ui.SipStatusUpdater;
import app.ui.SipUsername2nWatcher;
import app.ui.Username2nWatcher;
import app.ui.Password2nWatcher;
import app.ui.SipNameWatcher;
import app.ui.SipPasswordWatcher;
import app.ui.SipServerWatcher;
import app.ui.SipStatusUpdaterTask;
import app.ui.NoopSipDialogListener;
import app.ui.ProgressDialogClickListener;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.callback.ActionHandler;
import app.database.DoorbellTable;
import app.picker.StringPickerFragment;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneProxyConfig;

public class ActivitySipPreferences extends ServiceAwareActivity implements View.OnClickListener, ActionHandler {

	public CheckedTextView sipKeyView;
	/**
	 * Mirrors the check state of sipKeyView after each toggle and is written to Preferences under
	 * the sipkey string.
	 */
	public boolean sipEnabled = false;
	/**
	 * These six credential fields are only read and written through the static accessors at the
	 * bottom; the saved doorbell is built from Preferences, not from them.
	 */
	public String username2n;
	public String password2n;
	public String sipUsername2n;
	public String sipName;
	public String sipPassword;
	public String sipServer;
	public TextView statusView;
	public TextView intercomTypeView;
	/**
	 * Holds one of the two type resource strings. It is empty only until onCreate falls back to
	 * the intercom value, and it is compared case-insensitively with the Dahua string.
	 */
	public String intercomType = "";
	/**
	 * True only when the launching intent carries fromGuide set to true; it swaps in the guide
	 * buttons and sends every exit to guide page 7.
	 */
	public boolean fromGuide = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.setOrientationForScreen(this);

		// Both layouts must contain every view id looked up below, because findViewById returns
		// null for a missing id and the next call on that view would throw.
		if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
			setContentView(R.layout.white_sip_preferences);
		} else {
			setContentView(R.layout.sip_preferences);
		}

		sipKeyView = findViewById(R.id.sipkey);
		sipKeyView.setOnClickListener(this);
		sipKeyView.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.sipkey)));

		// Each field gets its saved text before its watcher is attached, so restoring that text
		// does not reach the watcher.
		EditText sipUsername2nView = findViewById(R.id.sipUsername2n);
		sipUsername2nView.setText(Preferences.INSTANCE.readString(getString(R.string.sipUsername2nKey)));
		sipUsername2nView.addTextChangedListener(new SipUsername2nWatcher(this));

		EditText username2nView = findViewById(R.id.username2n);
		username2nView.setText(Preferences.INSTANCE.readString(getString(R.string.username2nKey)));
		username2nView.addTextChangedListener(new Username2nWatcher(this));

		EditText password2nView = findViewById(R.id.password2n);
		password2nView.setText(Preferences.INSTANCE.readString(getString(R.string.password2nKey)));
		password2nView.addTextChangedListener(new Password2nWatcher(this));

		EditText sipNameView = findViewById(R.id.sipNamekey);
		sipNameView.setText(Preferences.INSTANCE.readString(getString(R.string.sipNamekey)));
		sipNameView.addTextChangedListener(new SipNameWatcher(this));

		EditText sipPasswordView = findViewById(R.id.sipPasswordkey);
		sipPasswordView.setText(Preferences.INSTANCE.readString(getString(R.string.sipPasswordkey)));
		sipPasswordView.addTextChangedListener(new SipPasswordWatcher(this));

		EditText sipServerView = findViewById(R.id.sipServerkey);
		sipServerView.setText(Preferences.INSTANCE.readString(getString(R.string.sipServerkey)));
		sipServerView.addTextChangedListener(new SipServerWatcher(this));

		statusView = findViewById(R.id.status);
		intercomTypeView = findViewById(R.id.intercomOr2n);
		intercomTypeView.setOnClickListener(this);
		intercomType = Preferences.INSTANCE.readString(getString(R.string.intercomTypeSet));

		// A missing type falls back to the intercom value and is written back, so later reads,
		// onClick and onBackPressed always see a non-empty type.
		if ((TextUtils.isEmpty(intercomType))){
			intercomType = getString(R.string.intercomTypeIntercom);
			Preferences.INSTANCE.writeString(getString(R.string.intercomTypeSet), getString(R.string.intercomTypeIntercom));
		}

		// Dahua shows the three extra credential fields and hides the contacts row; any other
		// stored value takes the intercom branch.
		if (intercomType.equalsIgnoreCase(getString(R.string.intercomTypeDahua))){
			findViewById(R.id.sipContacts).setVisibility(View.GONE);
			intercomTypeView.setText(String.format("%s: %s SIP Server", getString(R.string.sipPreference), getString(R.string.camera_type_dahua)));
			findViewById(R.id.sipUsername2n).setVisibility(View.VISIBLE);
			findViewById(R.id.username2n).setVisibility(View.VISIBLE);
			findViewById(R.id.password2n).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.sipContacts).setVisibility(View.VISIBLE);
			intercomTypeView.setText(String.format("%s: %s IMM Server", getString(R.string.sipPreference), getString(R.string.intercom)));
			findViewById(R.id.sipUsername2n).setVisibility(View.GONE);
			findViewById(R.id.username2n).setVisibility(View.GONE);
			findViewById(R.id.password2n).setVisibility(View.GONE);
		}

		findViewById(R.id.sipContacts).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);

		// getBooleanExtra already returns false when the extra is absent, so fromGuide stays false
		// without it.
		if (getIntent().hasExtra("fromGuide")) {
			fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		}
		// Guide mode hides the normal control box and shows the guide title and the two guide
		// buttons; otherwise a plain back button is set.
		if (fromGuide){
			findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.leftButton).setOnClickListener(this);
			findViewById(R.id.rightButton).setOnClickListener(this);
			findViewById(R.id.controlBox).setVisibility(View.GONE);
		} else {
			setBackButton(R.string.back);
		}

		// A null default proxy config throws NullPointerException, and the catch turns that into
		// the off status.
		try {
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				if (LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
					statusView.setText(R.string.isOn);
					statusView.setTextColor(Color.parseColor("#00C0F3"));
					// With enableWhite set, the purple colour resource replaces the colour set
					// just above.
					if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
						statusView.setTextColor(getResources().getColor(R.color.purple));
					}
				}
			} else {
				statusView.setText(R.string.isOff);
				statusView.setTextColor(Color.parseColor("#6D6E71"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			statusView.setText(R.string.isOff);
			statusView.setTextColor(Color.parseColor("#6D6E71"));
		}

		findViewById(R.id.controlBoxLeft).setOnClickListener(this);

		if (Application.isTablet()) {
			// The first child of android.R.id.content is the root of the inflated layout, and
			// setChildWidth receives it together with the mainLayout id.
			ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
			parent = (ViewGroup) parent.getChildAt(0);
			Application.setChildWidth(parent, R.id.mainLayout);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.setFullscreenUi(getWindow().getDecorView());

		if (Preferences.INSTANCE.readBoolean(getString(R.string.sipkey))) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		}
		// The one second delay lets the task read the state after the service has had a chance to
		// start.
		new Handler().postDelayed(new SipStatusUpdaterTask(this), 1000);

		{
			try {
				if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
					if (LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
						statusView.setText(R.string.isOn);
						statusView.setTextColor(Color.parseColor("#00C0F3"));
						if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
							statusView.setTextColor(getResources().getColor(R.color.purple));
						}
					}
				} else {
					statusView.setText(R.string.isOff);
					statusView.setTextColor(Color.parseColor("#6D6E71"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				statusView.setText(R.string.isOff);
				statusView.setTextColor(Color.parseColor("#6D6E71"));
			}
		}
	}

	/**
	 * Called after the sipkey toggle has been saved. It starts the service when SIP is enabled;
	 * otherwise it stops the service and builds a proxy config with registration and AVPF off.
	 * SipStatusRunnable runs 1.5 seconds later to show the result.
	 */
	public final void restartSip() {
		boolean enableSip = Preferences.INSTANCE.readBoolean(getString(R.string.sipkey));
		if (enableSip) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		} else {
			try {
				stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
				// If the manager is already gone, this lookup returns null and the
				// NullPointerException is caught, so only the service stop takes effect.
				LinphoneProxyConfig lpc = LinphoneManager.getLcIfManagerNotDestroyedOrNull().createProxyConfig();
				// edit() and done() bracket the changes made to the proxy config.
				lpc.edit();
				lpc.enableRegister(false);
				lpc.enableAvpf(false);
				Log.d("Codec", "AVPF " + lpc.avpfEnabled());
				lpc.done();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		new Handler().postDelayed(new SipStatusRunnable(this), 1500);
	}

	/**
	 * Restarts the service when SIP is enabled, shows the state at once, then schedules
	 * SipStatusUpdater after 1.5 seconds. Both an unregistered proxy and a missing manager show
	 * the off status here.
	 */
	public final void refreshStatus() {
		boolean enableSip = Preferences.INSTANCE.readBoolean(getString(R.string.sipkey));
		if (enableSip) {
			// Stopping before starting gives a fresh start even when the service is already
			// running.
			stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		}

		try {
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				if (LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
					statusView.setText(R.string.isOn);
					statusView.setTextColor(Color.parseColor("#00C0F3"));
					if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
						statusView.setTextColor(getResources().getColor(R.color.purple));
					}
				} else {
					statusView.setText(R.string.isOff);
					statusView.setTextColor(Color.parseColor("#6D6E71"));
				}
			} else {
				statusView.setText(R.string.isOff);
				statusView.setTextColor(Color.parseColor("#6D6E71"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			statusView.setText(R.string.isOff);
			statusView.setTextColor(Color.parseColor("#6D6E71"));
		}
		new Handler().postDelayed(new SipStatusUpdater(this), 1500);
	}

	@Override
	public void onBackPressed() {
		if (intercomType.equalsIgnoreCase(getString(R.string.intercomTypeDahua))) {
			DoorbellTable.deleteAll(Application.getAppContentResolver());
			DoorbellTable.Doorbell doorbell = DoorbellTable.getBySipName(Preferences.INSTANCE.readString(getString(R.string.sipUsername2nKey)));
			if (doorbell == null) {
				doorbell = new DoorbellTable.Doorbell();
			}
			doorbell.sipName = Preferences.INSTANCE.readString(getString(R.string.sipUsername2nKey));
			doorbell.username = Preferences.INSTANCE.readString(getString(R.string.username2nKey));
			doorbell.password = Preferences.INSTANCE.readString(getString(R.string.password2nKey));
			doorbell.name = "Dahua";
			doorbell.vendor = DoorbellTable.DoorbellVendor.dahua;
			doorbell.deviceType = DoorbellTable.DoorbellDeviceType.doorbellDahua;
			doorbell.url = "rtsp://" + doorbell.username + ":" + doorbell.password + "@" + Preferences.INSTANCE.readString(getString(R.string.sipServerkey));
			// The server field may already contain an http:// scheme
			if (doorbell.url.contains("http://")){
				doorbell.url = doorbell.url.replace("http://", "");
			}
			doorbell.doorlock = "http://" + Preferences.INSTANCE.readString(getString(R.string.sipServerkey)) + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
			if (doorbell.doorlock.contains("http://http://")){
				doorbell.doorlock = doorbell.doorlock.replace("http://http://", "http://");
			}

			DoorbellTable.saveDoorbell(doorbell);
		}
		// In guide mode, back opens guide page 7 instead of the previous screen, and this activity
		// is not finished here.
		if (fromGuide) {
			startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 7));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.controlBoxLeft:
				if (intercomType.equalsIgnoreCase(getString(R.string.intercomTypeDahua))) {
					DoorbellTable.deleteAll(Application.getAppContentResolver());
					DoorbellTable.Doorbell doorbell = DoorbellTable.getBySipName(Preferences.INSTANCE.readString(getString(R.string.sipUsername2nKey)));
					if (doorbell == null) {
						doorbell = new DoorbellTable.Doorbell();
					}
					doorbell.sipName = Preferences.INSTANCE.readString(getString(R.string.sipUsername2nKey));
					doorbell.username = Preferences.INSTANCE.readString(getString(R.string.username2nKey));
					doorbell.password = Preferences.INSTANCE.readString(getString(R.string.password2nKey));
					doorbell.name = "Dahua";
					doorbell.vendor = DoorbellTable.DoorbellVendor.dahua;
					doorbell.deviceType = DoorbellTable.DoorbellDeviceType.doorbellDahua;
					doorbell.url = "rtsp://" + doorbell.username + ":" + doorbell.password + "@" + Preferences.INSTANCE.readString(getString(R.string.sipServerkey));
					// The server field may already contain an http:// scheme
					if (doorbell.url.contains("http://")){
						doorbell.url = doorbell.url.replace("http://", "");
					}
					doorbell.doorlock = "http://" + Preferences.INSTANCE.readString(getString(R.string.sipServerkey)) + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
					if (doorbell.doorlock.contains("http://http://")){
						doorbell.doorlock = doorbell.doorlock.replace("http://http://", "http://");
					}

					DoorbellTable.saveDoorbell(doorbell);
				}
				if (fromGuide) {
					startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 7));
				} else {
					finish();
				}
				break;

			case R.id.sipkey:
				// The view toggles itself, and the new state is saved before restartSip because
				// restartSip reads sipkey back from Preferences.
				sipKeyView.setChecked(!sipKeyView.isChecked());
				sipEnabled = sipKeyView.isChecked();
				Preferences.INSTANCE.writeBoolean(getString(R.string.sipkey), sipEnabled);
				restartSip();
				break;

			case R.id.intercomOr2n:
				// The picker offers the two display names, and setCallback makes this activity the
				// ActionHandler for the choice, under the contactType key.
				StringPickerFragment stringPickerFragment = StringPickerFragment.newInstance(new String[]{getString(R.string.intercom), getString(R.string.camera_type_dahua)}, ActionHandler.ActionKey.contactType);
				stringPickerFragment.setCallback(this);
				stringPickerFragment.a(d(), "intercomType");
				break;

			case R.id.sipContacts:
				// A confirmation dialog built from the contacts_download strings: the yes choice
				// goes to ProgressDialogClickListener and the no choice to NoopSipDialogListener.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
				builder.b(R.string.contacts_download);
				builder.a(R.string.contacts_download_dialog);
				builder.a(R.string.syncTimeNo, new NoopSipDialogListener(this));
				builder.c(R.string.syncTimeYes, new ProgressDialogClickListener(this));
				builder.a();
				builder.c();
				break;

			case R.id.refresh:
				refreshStatus();
				break;

			// The left guide button opens guide page 7, the same page every exit uses; the right
			// one opens page 8.
			case R.id.leftButton:
				startActivity(new Intent(ActivitySipPreferences.this, ActivityApplicationGuide.class).putExtra("toPageNo", 7));
				break;

			case R.id.rightButton:
				startActivity(new Intent(ActivitySipPreferences.this, ActivityApplicationGuide.class).putExtra("toPageNo", 8));
				break;
		}

	}

	@Override
	public void handleAction(ActionKey actionKey, Object actionValue) {
		if (actionValue != null) {
			if (actionValue.equals(getString(R.string.camera_type_dahua))){
				intercomTypeView.setText(String.format("%s: %s SIP Server", getString(R.string.sipPreference), actionValue));
				intercomType = getString(R.string.intercomTypeDahua);
				Preferences.INSTANCE.writeString(getString(R.string.intercomTypeSet), getString(R.string.intercomTypeDahua));
				findViewById(R.id.sipContacts).setVisibility(View.GONE);
				findViewById(R.id.sipUsername2n).setVisibility(View.VISIBLE);
				findViewById(R.id.username2n).setVisibility(View.VISIBLE);
				findViewById(R.id.password2n).setVisibility(View.VISIBLE);
			} else {
				intercomTypeView.setText(String.format("%s: %s IMM Server", getString(R.string.sipPreference), actionValue));
				intercomType = getString(R.string.intercomTypeIntercom);
				Preferences.INSTANCE.writeString(getString(R.string.intercomTypeSet), getString(R.string.intercomTypeIntercom));
				findViewById(R.id.sipContacts).setVisibility(View.VISIBLE);
				findViewById(R.id.sipUsername2n).setVisibility(View.GONE);
				findViewById(R.id.username2n).setVisibility(View.GONE);
				findViewById(R.id.password2n).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void handleActions(ActionKey actionKey, Object... actionValues) {

	}

	/**
	 * The static accessors take the activity as a parameter, and each setter returns the value it
	 * stored.
	 */
	public static String getUsername2n(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.username2n;
	}

	public static String setUsername2n(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.username2n = s;
		return s;
	}

	public static String getPassword2n(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.password2n;
	}

	public static String setPassword2n(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.password2n = s;
		return s;
	}

	public static String getSipUsername2n(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.sipUsername2n;
	}

	public static String setSipUsername2n(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.sipUsername2n = s;
		return s;
	}

	public static String getSipName(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.sipName;
	}

	public static String setSipName(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.sipName = s;
		return s;
	}

	public static String getSipPassword(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.sipPassword;
	}

	public static String setSipPassword(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.sipPassword = s;
		return s;
	}

	public static String getSipServer(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.sipServer;
	}

	public static String setSipServer(ActivitySipPreferences activitySipPreferences, String s) {
		activitySipPreferences.sipServer = s;
		return s;
	}

	/**
	 * Exposes statusView, the view that all the status code above writes to.
	 */
	public static TextView getStatusView(ActivitySipPreferences activitySipPreferences) {
		return activitySipPreferences.statusView;
	}
}
