/*
 * Runs the cloud sign-in screen, which has three modes: normal login, account registration, and
 * token entry for finishing a registration or setting a new password after a reset. Public flags
 * such as tokenMode, registerMode and passwordResetMode choose the mode, and updateLayout redraws
 * the views to match whichever flags are set. Taps go through onClick, which checks the fields and
 * starts CloudRPCProtocol with a request type and mail, password or token extras. Replies come
 * back as broadcasts to receivers that are registered in onResume and unregistered in onPause.
 * Login settings and saved credentials live in Preferences and are shared with those receivers and
 * the cloud service.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import app.ui.ControlBarActivity;
import app.ui.ResetPasswordDialogListener;
import app.ui.TermsLinkListener;
import app.ui.CloudLoginSuccessReceiver;
import app.ui.CloudLoginBadCredentialsReceiver;
import app.ui.LoginFailedReceiver;
import app.ui.LogoutSuccessReceiver;
import app.ui.DownloadStartReceiver;
import app.ui.DownloadSuccessReceiver;
import app.ui.DownloadErrorReceiver;
import app.ui.LoginFinalizeReceiver;
import app.ui.EmailResultReceiver;
import app.ui.LoginDialogCancelListener;
import app.ui.LoginCloudDeclineListener;
import app.ui.LoginCloudConfirmListener;
import app.util.Preferences;
import app.util.SessionManager;
import app.callback.ActionHandler;
import app.database.ElanDao;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.DeviceTable;
import app.database.SceneTable;
import app.database.DeviceScheduleTable;
import app.picker.StringPickerFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for every button, check box and link it wires up, and
 * onClick tells them apart by view id.
 */
public class ActivityAppLoginForm extends ControlBarActivity implements android.view.View.OnClickListener
{
	/**
	 * View dynamic
	 */
	public Button signInButton;
	/**
	 * Holds the e-mail address; the same field is used for login, registration, resending the
	 * activation mail and password reset.
	 */
	public EditText usernameField;
	/**
	 * Only visible in token mode; filled by hand or from a scanned QR code.
	 */
	public EditText tokenField;
	/**
	 * Holds the login password in normal mode, the new account password in register mode and the
	 * new password when passwordResetMode is set.
	 */
	public TextInputEditText passwordField;
	public CheckedTextView rememberPasswordBox, autoLoginBox;

	/**
	 * Mode
	 */
	public boolean registerMode = false, tokenMode = false, fromGuide = false, signingOut = false, passwordResetMode = false, tokenScanned = false, whiteTheme = false;

	/**
	 * Broadcast receivers
	 */
	public BroadcastReceiver connSuccessReceiver = new CloudLoginSuccessReceiver(ActivityAppLoginForm.this);
	/**
	 * Each receiver is built with this activity and does nothing until onResume registers it under
	 * its package-prefixed action; all are unregistered in onPause.
	 */
	public BroadcastReceiver badCredentialsReceiver = new CloudLoginBadCredentialsReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver connFailReceiver = new LoginFailedReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver signoutReceiver = new LogoutSuccessReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver downloadStartReceiver = new DownloadStartReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver downloadSuccessReceiver = new DownloadSuccessReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver downloadFailedReceiver = new DownloadErrorReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver registrationResponseReceiver = new LoginFinalizeReceiver(ActivityAppLoginForm.this);
	public BroadcastReceiver registrationFailedReceiver = new EmailResultReceiver(ActivityAppLoginForm.this);

	/**
	 * Picks the white or default layout from a stored preference, binds the views, then either
	 * signs out or resets the cloud connection, depending on the "signout" extra. It restores the
	 * saved username and password and then shows a one-time information dialog or tries
	 * auto-login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Application.resetFontScale();
		Application.setOrientationForScreen(this);

		// The theme is read once here, so changing it later only takes effect when the activity is
		// created again.
		whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

		if (whiteTheme){
			this.setContentView(R.layout.white_activity_app_login_form);
		}else{
			this.setContentView(R.layout.activity_app_login_form);
		}

		// The flag is only overwritten when the extra is present; otherwise it stays false, and
		// the skip button then goes to the main screen instead of the guide.
		if (getIntent().hasExtra("fromGuide"))
		{
			fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		}
		this.usernameField = (EditText) findViewById(R.id.username);
		this.passwordField = (TextInputEditText) findViewById(R.id.password);
		this.tokenField = (EditText) findViewById(R.id.token);
		this.rememberPasswordBox = (CheckedTextView) findViewById(R.id.rememberPassword);
		this.autoLoginBox = (CheckedTextView) findViewById(R.id.autologin);
		this.signInButton = (Button) findViewById(R.id.signIn);
		this.signInButton.setOnClickListener(this);
		findViewById(R.id.createAccount).setOnClickListener(this);
		findViewById(R.id.forgotPasswordLayout).setOnClickListener(this);
		findViewById(R.id.resendActivationMailLayout).setOnClickListener(this);
		findViewById(R.id.scanQRBtn).setOnClickListener(this);
		findViewById(R.id.tokenBtn).setOnClickListener(this);
		findViewById(R.id.agreeTermsOfService).setOnClickListener(this);
		this.rememberPasswordBox.setOnClickListener(this);
		this.autoLoginBox.setOnClickListener(this);
		// When "signout" is set, the current session is ended on the server and the web socket
		// service is stopped.
		if (getIntent().getBooleanExtra("signout", false))
		{
			signingOut = true;
			startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.signout));
			stopService(new Intent(ActivityAppLoginForm.this, CloudWebSocketService.class));
		}
		else
		{
			// For any other launch, the stored auth key is cleared and the session is marked
			// disconnected. The web socket service is stopped and started again so it comes up
			// without the old key.
			Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", "");
			Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", false);
		    Application.getInstance().stopService(new Intent(Application.getInstance(), CloudWebSocketService.class));
		    Application.getInstance().startService(new Intent(Application.getInstance(), CloudWebSocketService.class));
		}
		this.setNextButton(R.string.skip);
		this.setBackButton(R.string.back);
		// The left control is the back action out of register or token mode, so it is hidden in
		// the starting login mode.
		findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
		usernameField.setText(Preferences.INSTANCE.readString("CLOUD_USER"));
		// A stored password is only kept while remember-password is on; otherwise it is blanked in
		// Preferences, so a later launch cannot restore it.
		if (Preferences.INSTANCE.readBoolean(getString(R.string.rememberPassword))) {
			passwordField.setText(Preferences.INSTANCE.readString("CLOUD_PASSWORD"));
			rememberPasswordBox.setChecked(true);
		} else {
			Preferences.INSTANCE.writeString("CLOUD_PASSWORD", "");
			rememberPasswordBox.setChecked(false);
		}
		autoLoginBox.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.auto_login)));
		if (Application.isTablet())
		{
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.loginLayout);
		}
		// Auto-login is only tried here once the information dialog has been marked as shown; on
		// the run that shows the dialog, nothing in this method calls autoLogin.
		if (!Preferences.INSTANCE.readBoolean(getString(R.string.wasCloudFeatureDialogShowed))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
			builder.b(R.string.cloud_information_dialog_title);
			builder.a(R.string.cloud_information_dialog);
			builder.c(R.string.syncTimeYes, new LoginCloudDeclineListener(this));
			builder.a(R.string.syncTimeNo, new LoginCloudConfirmListener(this));
			AlertDialog alert = builder.a();
			alert.show();
		} else {
			autoLogin();
		}
	}

	/**
	 * Signs in without user input only when auto-login and remember-password are both checked and
	 * the activity was started with the "fromLoading" extra set to true. If auto-login is on but
	 * remember-password is off, it only shows a hint toast.
	 */
	public final void autoLogin() {
		if (autoLoginBox.isChecked()) {
			if (!rememberPasswordBox.isChecked()) {
				Toast.makeText(ActivityAppLoginForm.this, getString(R.string.please_select_remember_password), Toast.LENGTH_SHORT).show();
			} else {
				if (getIntent() != null) {
					if (getIntent().getBooleanExtra("fromLoading", false)) {
						// An existing connection skips authentication and asks for the device list
						// straight away.
						if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
							startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.getDevices));
						} else {
							SessionManager.INSTANCE.startSessionWithFlag(R.string.signingInDialog, getSupportFragmentManager(), "login", false);
							// The field values are saved before the auth request is started, so
							// the request has current credentials in Preferences to use.
							Preferences.INSTANCE.writeString("CLOUD_USER", usernameField.getText().toString());
							Preferences.INSTANCE.writeString("CLOUD_PASSWORD", passwordField.getText().toString());
							startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.auth));
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the visibility of every form view from the mode flags. tokenMode is checked before
	 * registerMode, so with both set the token layout wins. passwordResetMode only changes the
	 * token layout.
	 */
	@SuppressWarnings("deprecation")
	public final void updateLayout()
	{
		// Token mode hides the password and the check boxes and shows the token field, the QR scan
		// button and the resend-mail link.
		if (tokenMode)
		{
			/************* Input form part *********************************/
			passwordField.setVisibility(View.GONE);
			findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            findViewById(R.id.passwordLine).setVisibility(View.GONE);
            findViewById(R.id.passwordTxt).setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
			/************* Terms and conditions link ***********************/
			findViewById(R.id.agreeTermsOfService).setVisibility(View.GONE);
			findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
			findViewById(R.id.tokenLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tokenLine).setVisibility(View.VISIBLE);
			findViewById(R.id.scanQRBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.registrationCodeText).setVisibility(View.VISIBLE);
			findViewById(R.id.rememberPasswordLine).setVisibility(View.GONE);
			findViewById(R.id.autologinLine).setVisibility(View.GONE);
			findViewById(R.id.rememberPassword).setVisibility(View.GONE);
			findViewById(R.id.autologin).setVisibility(View.GONE);
			findViewById(R.id.createAccount).setVisibility(View.GONE);
			findViewById(R.id.forgotPasswordLayout).setVisibility(View.GONE);
			findViewById(R.id.forgotPasswordLayoutOld).setVisibility(View.GONE);
			findViewById(R.id.resendActivationMailLayout).setVisibility(View.VISIBLE);
			/** Password reset */
			if (passwordResetMode){
				passwordField.setVisibility(View.VISIBLE);
				findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
				findViewById(R.id.passwordTxt).setVisibility(View.VISIBLE);
				findViewById(R.id.resendActivationMailLayout).setVisibility(View.GONE);
			}
		}
		else
		{
			// In register mode the sign-in button is hidden, and createAccount acts as the submit
			// button. The terms link is shown so the user can read the terms before registering.
			if (registerMode)
			{
				/************* Input form part *********************************/
				passwordField.setVisibility(View.VISIBLE);
                findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
                findViewById(R.id.passwordTxt).setVisibility(View.VISIBLE);
				signInButton.setVisibility(View.GONE);
				rememberPasswordBox.setVisibility(View.GONE);
				autoLoginBox.setVisibility(View.GONE);
				/************* Terms and conditions link ***********************/
				findViewById(R.id.agreeTermsOfService).setVisibility(View.VISIBLE);
				findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
				findViewById(R.id.tokenLayout).setVisibility(View.GONE);
				findViewById(R.id.tokenLine).setVisibility(View.GONE);
				findViewById(R.id.scanQRBtn).setVisibility(View.GONE);
				findViewById(R.id.registrationCodeText).setVisibility(View.GONE);
				findViewById(R.id.rememberPasswordLine).setVisibility(View.VISIBLE);
				findViewById(R.id.autologinLine).setVisibility(View.GONE);
				findViewById(R.id.createAccount).setVisibility(View.VISIBLE);
				findViewById(R.id.forgotPasswordLayout).setVisibility(View.GONE);
				findViewById(R.id.forgotPasswordLayoutOld).setVisibility(View.GONE);
				findViewById(R.id.resendActivationMailLayout).setVisibility(View.GONE);
			}
			else
			{
				/************* Input form part *********************************/
				passwordField.setVisibility(View.VISIBLE);
				// The hint is reset only in this branch, so the login screen always shows the
				// password hint whatever an earlier mode set.
				passwordField.setHint(getString(R.string.password));
                findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
                findViewById(R.id.passwordTxt).setVisibility(View.GONE);
                signInButton.setVisibility(View.VISIBLE);
				rememberPasswordBox.setVisibility(View.VISIBLE);
				autoLoginBox.setVisibility(View.VISIBLE);
				/************* Terms and conditions link ***********************/
				findViewById(R.id.agreeTermsOfService).setVisibility(View.GONE);
				findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
				findViewById(R.id.tokenLayout).setVisibility(View.GONE);
				findViewById(R.id.tokenLine).setVisibility(View.GONE);
				findViewById(R.id.scanQRBtn).setVisibility(View.GONE);
				findViewById(R.id.registrationCodeText).setVisibility(View.GONE);
				findViewById(R.id.rememberPasswordLine).setVisibility(View.VISIBLE);
				findViewById(R.id.autologinLine).setVisibility(View.VISIBLE);
				findViewById(R.id.createAccount).setVisibility(View.VISIBLE);
				findViewById(R.id.forgotPasswordLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.forgotPasswordLayoutOld).setVisibility(View.INVISIBLE);
				findViewById(R.id.resendActivationMailLayout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Receives the ZXing scan result; parseActivityResult returns null for results that are not
	 * from the scanner, and these are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		if (null != result)
		{
			if (null != result.getContents())
			{
				String qrCodeContent = result.getContents();

				// A code wrapped as {'...'} loses its first two and last two characters. For
				// example, "{'AB12'}" (length 8) becomes substring(2, 6) = "AB12". Other content
				// is used as it is.
				if (qrCodeContent.startsWith("{\'")
						&& qrCodeContent.endsWith("\'}"))
				{
					qrCodeContent = qrCodeContent.substring(2, qrCodeContent.length() - 2);

				}

				tokenField.setText(qrCodeContent);
			}

			// The flag is set for any scanner result, including a cancelled scan whose contents
			// are null.
			tokenScanned = true;
		}
	}

	/**
	 * Handles taps on every wired view by id. Checks on missing input show a toast and return
	 * early, before any request service is started.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The check box is toggled by hand, and its new state is saved at once, so the choice
		// persists even if no login follows.
		case R.id.rememberPassword:
			rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
			Preferences.INSTANCE.writeBoolean(getString(R.string.rememberPassword), rememberPasswordBox.isChecked());
			break;

		case R.id.autologin:
			autoLoginBox.setChecked(!autoLoginBox.isChecked());
			Preferences.INSTANCE.writeBoolean(getString(R.string.auto_login), autoLoginBox.isChecked());
			break;

		// Skipping cloud login signs out if connected, then deletes cloud-flagged rows from every
		// local table before leaving. This way no cloud devices, rooms, scenes or schedules
		// outlive the skipped session.
		case R.id.controlBoxRight:
			if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"))
			{
				startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.signout));
			}
			ElanDao.deleteCloud();
			RoomDeviceTable.deleteByCloud(true);
			RoomTable.deleteByCloud(true);
			DeviceTable.deleteWhere(true);
			SceneTable.deleteByCloud(true);
			DeviceScheduleTable.deleteByCloudFlag(true);

			if (fromGuide)
			{
				// A launch from the guide goes back to the guide at page 6; otherwise the tablet
				// or phone main screen opens.
				startActivity(new Intent(Application.getInstance(), ActivityApplicationGuide.class).putExtra("toPageNo", 6));
			}

			else if (Application.isTablet())
			{
				startActivity(new Intent(Application.getInstance(), ActivityMainTablet.class));
			}

			else
			{
				startActivity(new Intent(Application.getInstance(), ActivityMain.class));
			}
			break;

		// Steps back one mode: from token mode to the previous form, otherwise from register mode
		// to login.
		case R.id.controlBoxLeft:
			usernameField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			if (tokenMode)
			{
				// After a password reset the e-mail is kept in the field; after a registration
				// token it is cleared.
				if (!passwordResetMode){
					usernameField.setText("");
				}
				tokenMode = false;
				updateLayout();
				// passwordResetMode is cleared after updateLayout. With tokenMode already false,
				// the layout ignores that flag anyway.
				if (passwordResetMode)
				{
					passwordResetMode = false;
				}
			}
			else
			{
				// Leaving register mode restores the saved credentials the same way onCreate does,
				// because entering register mode blanked both fields.
				registerMode = false;
				updateLayout();
				usernameField.setText(Preferences.INSTANCE.readString("CLOUD_USER"));
				if (Preferences.INSTANCE.readBoolean(getString(R.string.rememberPassword))) {
					passwordField.setText(Preferences.INSTANCE.readString("CLOUD_PASSWORD"));
					rememberPasswordBox.setChecked(true);
				} else {
					Preferences.INSTANCE.writeString("CLOUD_PASSWORD", "");
					rememberPasswordBox.setChecked(false);
				}
				if (passwordResetMode)
				{
					passwordResetMode = false;
				}
			}
			break;

		case R.id.signIn:
			// In token mode the token is always required. A reset also needs the new password and
			// sends setNewPassword; otherwise registerFinalize is sent with only the mail and the
			// token.
			if (tokenMode)
			{
				if (TextUtils.isEmpty(tokenField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillToken), Toast.LENGTH_SHORT).show();
					return;
				}
				if (passwordResetMode){
					if (TextUtils.isEmpty(passwordField.getText())){
						Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
						return;
					}
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.setNewPassword)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString())
							.putExtra("INTENT_CLOUD_REGISTRATION_PASS", passwordField.getText().toString())
							.putExtra("INTENT_CLOUD_REGISTRATION_TOKEN", tokenField.getText().toString()));
				}
				else {
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.registerFinalize)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString())
							.putExtra("INTENT_CLOUD_REGISTRATION_TOKEN", tokenField.getText().toString()));
				}
			}
			else
			{

				if (TextUtils.isEmpty(usernameField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillName), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(passwordField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
					return;
				}
				else if (
						!Preferences.INSTANCE
								.readString("CLOUD_USER")
								.equals(usernameField.getText().toString())
								||
								!Preferences.INSTANCE
										.readString("CLOUD_PASSWORD")
										.equals(passwordField.getText().toString())
				)
				{
					ElanDao.deleteCloud();
					RoomDeviceTable.deleteByCloud(true);
					RoomTable.deleteByCloud(true);
					DeviceTable.deleteWhere(true);
					SceneTable.deleteByCloud(true);
					DeviceScheduleTable.deleteByCloudFlag(true);
					Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", false);
					Log.d(ActivityAppLoginForm.class.toString(), "user changed");
				}
				if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"))
				{
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.getDevices));
				}
				else
				{
					// Starts the "login" session dialog, saves the typed credentials and requests
					// authentication; the result comes back through the registered receivers.
					SessionManager.INSTANCE.startSessionWithFlag(R.string.signingInDialog, getSupportFragmentManager(), "login", false);
					Preferences.INSTANCE.writeString("CLOUD_USER", usernameField.getText().toString());
					Preferences.INSTANCE.writeString("CLOUD_PASSWORD", passwordField.getText().toString());
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.auth));
				}
			}
			break;

		case R.id.createAccount:
			// The first tap only switches to register mode with empty fields; a second tap, once
			// in register mode, checks the input and sends the request.
			if (registerMode)
			{
				if (TextUtils.isEmpty(usernameField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillEmail), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(passwordField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
					return;
				}

				// The checks run in order: e-mail present, password present, e-mail format, then
				// password strength. The first one that fails shows its toast and stops the
				// request.
				if (!Patterns.EMAIL_ADDRESS.matcher(usernameField.getText().toString()).matches())
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
					return;
				}


				if (!isPasswordValid(passwordField.getText().toString())) {
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.passwordRegex), Toast.LENGTH_LONG).show();
					return;
				}

				// With passwordResetMode set, a resetPassword request with only the mail is sent
				// instead of register.
				if (passwordResetMode){
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.resetPassword)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString()));
				}else {
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.register)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString())
							.putExtra("INTENT_CLOUD_REGISTRATION_PASS", passwordField.getText().toString()));
				}
			}
			else
			{
				usernameField.setText("");
				passwordField.setText("");
				registerMode = true;
				updateLayout();
			}
			break;
			// Asks whether to reset the password; the answer is handled by the two listeners
			// attached here.
			case R.id.forgotPasswordLayout:
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
				builder.b(R.string.forgotPasswordTxt);
				builder.a(R.string.forgotPasswordTxt3);
				builder.c(R.string.syncTimeYes, new ResetPasswordDialogListener(ActivityAppLoginForm.this));
				builder.a(R.string.syncTimeNo, new LoginDialogCancelListener(ActivityAppLoginForm.this));
				AlertDialog alert = builder.a();
				alert.show();
				break;
			// Uses the same four checks as registration, then requests either a password reset or
			// a new activation mail for the entered address.
			case R.id.resendActivationMailLayout:
				if (TextUtils.isEmpty(usernameField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillEmail), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(passwordField.getText()))
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
					return;
				}

				if (!Patterns.EMAIL_ADDRESS.matcher(usernameField.getText().toString()).matches())
				{
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
					return;
				}


				if (!isPasswordValid(passwordField.getText().toString())) {
					Toast.makeText(ActivityAppLoginForm.this, getString(R.string.passwordRegex), Toast.LENGTH_LONG).show();
					return;
				}

				if (passwordResetMode){
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.resetPassword)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString()));
				}
				else {
					startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
							.putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.resendActivationMail)
							.putExtra("INTENT_CLOUD_REGISTRATION_MAIL", usernameField.getText().toString()));
				}
				break;
		// Both buttons open the ZXing scanner, limited to QR codes, on camera 0, with no beep and
		// no saved barcode image. The result arrives in onActivityResult.
		case R.id.scanQRBtn:
		case R.id.tokenBtn:
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
			integrator.setPrompt(getString(R.string.scan_cloud_registration_token));
			integrator.setCameraId(0);
			integrator.setBeepEnabled(false);
			integrator.setBarcodeImageEnabled(false);
			integrator.initiateScan();
			break;
			// Shows a picker listing the terms of service and the privacy policy;
			// TermsLinkListener handles the choice.
			case R.id.agreeTermsOfService:
			StringPickerFragment stringPickerFragment = StringPickerFragment.newInstance(new String[]{getString(R.string.termsOfService),getString(R.string.privacyPolicy)}, ActionHandler.ActionKey.fileType);
			stringPickerFragment.setCallback(new TermsLinkListener(ActivityAppLoginForm.this));
			stringPickerFragment.show(getSupportFragmentManager(), "file");
			break;
		}
	}

	/**
	 * Opening the options menu launches settings instead; returning false means no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		startActivity(new Intent(ActivityAppLoginForm.this, ActivitySettings.class));
		return false;
	}

	/**
	 * The body is empty and super is not called, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Any exception from unregistering is caught and ignored, for example for a receiver that is
	 * not registered, so the rest of onPause still runs.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			unregisterReceiver(connSuccessReceiver);
			unregisterReceiver(badCredentialsReceiver);
			unregisterReceiver(connFailReceiver);
			unregisterReceiver(signoutReceiver);
			unregisterReceiver(downloadStartReceiver);
			unregisterReceiver(downloadSuccessReceiver);
			unregisterReceiver(downloadFailedReceiver);
			/**
			 * registration
			 */
			unregisterReceiver(registrationResponseReceiver);
			unregisterReceiver(registrationFailedReceiver);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Each action is the package name followed by a fixed suffix, so only broadcasts built the
	 * same way reach these receivers. updateLayout runs last so the views match the mode flags
	 * when the screen comes back.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Application.resetFontScale();

		registerReceiver(connSuccessReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_SUCCESS"));
		registerReceiver(badCredentialsReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_BAD_CREDENTIALS"));
		registerReceiver(connFailReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
		registerReceiver(signoutReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
		registerReceiver(downloadStartReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_START"));
		registerReceiver(downloadSuccessReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
		registerReceiver(downloadFailedReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
		/**
		 * registration
		 */
		registerReceiver(registrationResponseReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
		registerReceiver(registrationFailedReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
		updateLayout();
	}
	
	/**
	 * Requires at least 8 characters with at least one digit, one lowercase letter, one uppercase
	 * letter and one character from the listed special set. For example, "Abcdef1!" matches;
	 * "abcdef1!" fails for lack of an uppercase letter.
	 */
	public final boolean isPasswordValid(String password) {
		String regex="^" +
				"(?=.*\\d)" +		//1 digit
				"(?=.*[a-z])" +		//1 lowercase
				"(?=.*[A-Z])" +		//1 upercase
				"(?=.*[!@#$%^&*()" +
				"_+\\-=\\[\\]{};':\"" +
				"\\\\|,.<>\\/?])" +	//1 special char
				".{8,}" +			//match at least 8 chars
				"$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	/**
	 * Static accessors like this one let code outside the activity read its fields through an
	 * instance passed in.
	 */
	public static TextInputEditText getPasswordField(ActivityAppLoginForm owner) {
		return owner.passwordField;
	}

	public static EditText getUsernameField(ActivityAppLoginForm owner) {
		return owner.usernameField;
	}

	/**
	 * Only stores the flag and returns the same value; the layout changes only when updateLayout
	 * runs next.
	 */
	public static boolean setTokenMode(ActivityAppLoginForm owner, boolean value) {
		owner.tokenMode = value;
		return value;
	}

	/**
	 * True only when the activity was started with a "fromGuide" extra set to true.
	 */
	public static boolean isFromGuide(ActivityAppLoginForm owner) {
		return owner.fromGuide;
	}
}
