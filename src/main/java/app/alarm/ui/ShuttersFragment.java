/*
 * Shows a shutter device as a dialog fragment: buttons and arrow controls send roll-up, roll-down,
 * stop, automat and timed-run commands, and loaded device state is reflected back into the views.
 * Each command goes through Device.sendCloudCommand when device.cloud is set and through
 * CloudRequestManager.sendDeviceActionSilent otherwise. Loaded Device objects replace the device
 * field, and applyDevice copies their stateArray into the boolean and int fields, which onClick
 * and updateStateViews then read. In the isA1AttackBuild build, up and down work as press-and-hold
 * through onTouch, with press starting the motor and release stopping it. The device must be
 * supplied through newInstance, because c() reads it back before the view is built.
 */
package app.alarm.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.NumberPicker;
import cz.dratemex.ihcmarf.view.VerticalSeekBar;

import app.database.DeviceLoader;
import app.database.DeviceScheduleTable;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;
import app.util.Preferences;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ShuttersFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnTouchListener{

	/**
	 * This flag and the fields down to openPercent are filled only by applyDevice from the
	 * device's stateArray and keep their previous values for any state type that is missing.
	 */
	public boolean rollUp = false;
	public boolean powerOn = false;
	public boolean automatic = false;
	public boolean planned = false;
	public boolean motorOn = false;

	public String direction = "up";
	/**
	 * Shown only when it lies within 0..100 and the openState parameter is valid; otherwise
	 * updateStateViews shows a dash.
	 */
	public int openPercent = 0;

	public Device device;
	/**
	 * Schedule-table devices loaded when the view is built; for non-cloud devices, onClick lets
	 * the automat toggle through only if this list contains the device.
	 */
	public List<Device> devices;
	public NumberPicker timePicker;
	public ViewFlipper flipper;
	public VerticalSeekBar openStateBar;
	public int seconds;
	/**
	 * Set after the first loaded state has been applied, so that later identical states are
	 * ignored.
	 */
	public boolean retried = false;
	/**
	 * Read once in c() and used to pick layouts, drawables, colours and the dialog style.
	 */
	public boolean whiteTheme = false;

	@Override
	public void T() {
		super.T();
		u().a(0);
	}

	@Override
	public void U() {
		super.U();
		applyDevice();
		u().a(0, null, this);
	}
	
	/**
	 * Both fields are read by the view-building method, which calls device.findActionByKey, so a
	 * missing "device" argument fails there with a NullPointerException.
	 */
	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
		device = (Device) m().getSerializable("device");
	}

	/**
	 * caption is a string resource id; the arrow icon follows the theme, and clicks reach onClick
	 * as controlBoxLeft.
	 */
	public final void bindLeftBox(View v, int caption) {
		((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(a(caption));
		((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
		v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}

	/**
	 * Mirror of bindLeftBox for the forward box, whose clicks reach onClick as controlBoxRight.
	 */
	public final void bindRightBox(View v, int caption){
		((TextView) v.findViewById(R.id.controlBoxRightText)).setText(a(caption));
		((ImageView) v.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
		v.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		if(whiteTheme){
			view = inflater.inflate(R.layout.white_fragment_shutters, container, false);
		}
		else{
			view = inflater.inflate(R.layout.fragment_shutters, container, false);
		}

		bindLeftBox(view, R.string.back);
		bindRightBox(view, R.string.next);

		view.findViewById(R.id.upBtn).setOnClickListener(this);
		view.findViewById(R.id.downBtn).setOnClickListener(this);
		view.findViewById(R.id.stopBtn).setOnClickListener(this);
		view.findViewById(R.id.automat).setOnClickListener(this);
		view.findViewById(R.id.setTimeBtn).setOnClickListener(this);

		// In this build up and down also get touch listeners, so pressing starts the motor in
		// onTouch and releasing stops it.
		if(Application.isA1AttackBuild() ){
			view.findViewById(R.id.upBtn).setOnTouchListener(this);
			view.findViewById(R.id.downBtn).setOnTouchListener(this);	
		}

		view.findViewById(R.id.upperControll).setOnClickListener(this);
		view.findViewById(R.id.leftControll).setOnClickListener(this);
		view.findViewById(R.id.bottomControll).setOnClickListener(this);		
		view.findViewById(R.id.rightControll).setOnClickListener(this);
		view.findViewById(R.id.middleButton).setOnClickListener(this);
		
		// The four arrow controls always get touch listeners as well as click listeners, but they
		// are only visible in the isA1AttackBuild build.
		view.findViewById(R.id.upperControll).setOnTouchListener(this);
		view.findViewById(R.id.leftControll).setOnTouchListener(this);
		view.findViewById(R.id.bottomControll).setOnTouchListener(this);		
		view.findViewById(R.id.rightControll).setOnTouchListener(this);

		devices = DeviceScheduleTable.getAllDevices(Application.getAppContentResolver());

		flipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
		timePicker = (NumberPicker) view.findViewById(R.id.numberPickerSetTime);
		// Without a timeAction channel the picker keeps its own bounds.
		DeviceChannel setTime = device.findActionByKey(DeviceChannel.ChannelAction.timeAction);
		if (setTime != null){
			timePicker.setMinSeconds(setTime.minInt);
			timePicker.setMaxSeconds(setTime.maxInt);
		}

		// Open-state views start hidden and are shown only for devices that have an openState
		// action, which is also the only case where openStateBar is assigned.
		view.findViewById(R.id.openStateLayout).setVisibility(View.GONE);
		view.findViewById(R.id.stateDirection).setVisibility(View.GONE);
		view.findViewById(R.id.openStateBar).setVisibility(View.GONE);


		if( device.findActionByKey(DeviceChannel.ChannelAction.openState) != null){
			view.findViewById(R.id.openStateLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.stateDirection).setVisibility(View.VISIBLE);
			view.findViewById(R.id.openStateBar).setVisibility(View.VISIBLE);


			openStateBar = (VerticalSeekBar) view.findViewById(R.id.openStateBar);

			openStateBar.setOnSeekBarChangeListener(new OpenStateSeekListener(this));
			openStateBar.setOnVerticalSeekBarListener(new VerticalSliderListener(this));
		}

		view.findViewById(R.id.shuttersControllLayout).setVisibility(View.GONE);
		view.findViewById(R.id.shuttersState).setVisibility(View.VISIBLE);

		if(Application.isA1AttackBuild() ) {
			view.findViewById(R.id.shuttersControllLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.shuttersState).setVisibility(View.GONE);
			// A null style falls back to "vertical" and is written back to the device, so
			// applyDevice picks the same arrow pair.
			if(device.styleControl == null){
				device.styleControl = "vertical";
			}
			// "vertical" hides the left and right arrows; any other value, for example
			// "horizontal", hides the upper and bottom arrows instead.
			switch (device.styleControl) {
			case "vertical": {
				view.findViewById(R.id.leftControll).setVisibility(View.GONE);
				view.findViewById(R.id.rightControll).setVisibility(View.GONE);
				break;
			}
			default: {
				view.findViewById(R.id.upperControll).setVisibility(View.GONE);
				view.findViewById(R.id.bottomControll).setVisibility(View.GONE);
			}
			}
		}

		return view;
	}

	/**
	 * ACTION_DOWN on an up-type or down-type view sends rollUp or rollDown, and ACTION_UP or
	 * ACTION_CANCEL on any registered view sends stop. Returning false leaves the event
	 * unconsumed, so the click listener still runs afterwards.
	 */
	@Override
	public boolean onTouch(final View touchView, final MotionEvent event){

		Log.d("onTouch", "Event> "+event.getAction());

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch (touchView.getId()) {
			case R.id.upBtn:
			case R.id.upperControll:
			case R.id.leftControll:{
				// Cloud devices skip the preference-based in-action lock used below.
				if(device.cloud){
					Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollUp)}, new Object[]{true}, null, null);
				}
				else{
					// a stale "in action" flag is released after 10 seconds
					if(Preferences.INSTANCE.readLong("deviceInActionLastTime") + (1000 * 10) < Calendar.getInstance().getTimeInMillis()){
						Preferences.INSTANCE.writeBoolean("deviceInAction", false);
					}
						
					// The lock lets only one local command start at a time; while it is held, a
					// toast is shown instead. Nothing in this class clears it apart from the
					// 10-second check, so a second press 4 s after the first is refused, while one
					// 12 s after the first passes because last+10000 is less than now.
					if(!Preferences.INSTANCE.readBoolean("deviceInAction")){
						Preferences.INSTANCE.writeLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
						Preferences.INSTANCE.writeBoolean("deviceInAction", true);
						CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollUp)}, JSONObject.NULL);
					}
					else{
						Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.downBtn:
			case R.id.bottomControll:
			case R.id.rightControll:{
				if(device.cloud){
					Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollDown)}, new Object[]{true}, null, null);
				}
				else{
					// Same stale-lock release as the roll-up case: a timestamp more than 10000 ms
					// old clears the flag.
					if(Preferences.INSTANCE.readLong("deviceInActionLastTime") + (1000 * 10) < Calendar.getInstance().getTimeInMillis()){
						Preferences.INSTANCE.writeBoolean("deviceInAction", false);
					}
						
					if(!Preferences.INSTANCE.readBoolean("deviceInAction")){
						Preferences.INSTANCE.writeLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
						Preferences.INSTANCE.writeBoolean("deviceInAction", true);
						CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollDown)}, JSONObject.NULL);
					}
					else{
						Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}				
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			if(device.cloud){
				Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.stop)}, new Object[]{true}, null, null);
			}
			else{
				CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.stop)}, JSONObject.NULL);
			}
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The automat toggle sends the negation of the current automatic flag. Cloud devices need
		// the planned state to be set, while local devices need to be in the schedule-table list;
		// otherwise a toast asks the user to add the device to the schedule.
		case R.id.automat:
			if(device.cloud){
				if(planned){
					DeviceChannel automatChannel = device.findActionByKey(DeviceChannel.ChannelAction.automat);
					if(automatChannel != null){
						Device.sendCloudCommand(device, new DeviceChannel[]{automatChannel}, new Object[]{!automatic}, null, null);
					}
				}
				else{
					Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
				}
			}
			else{
				if(devices.contains(device)){
					DeviceChannel automatChannel = device.findActionByKey(DeviceChannel.ChannelAction.automat);			
					CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{automatChannel}, !automatic);
				}
				else{
					Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.upBtn:
		case R.id.upperControll:
		case R.id.leftControll:{
			// In the isA1AttackBuild build these views are driven by onTouch, so a click sends
			// nothing here.
			if(!Application.isA1AttackBuild()){
				if(device.cloud){
					Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollUp)}, new Object[]{true}, null, null);
				}
				else{
					CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollUp)}, JSONObject.NULL);
				}
			}
			break;
		}
		case R.id.downBtn:
		case R.id.bottomControll:
		case R.id.rightControll:{
			if(!Application.isA1AttackBuild()){
				if(device.cloud){
					Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollDown)}, new Object[]{true}, null, null);
				}
				else{
					CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.rollDown)}, JSONObject.NULL);
				}
			}
			break;
		}
		case R.id.stopBtn:
		case R.id.middleButton:{
			if(device.cloud){
				Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.stop)}, new Object[]{true}, null, null);
			}
			else{
				CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.stop)}, JSONObject.NULL);
			}

			break;
		}
		case R.id.setTimeBtn:
			// A timed run is refused while automat mode is on; otherwise the picker's seconds are
			// sent as the timeAction value.
			if(automatic){
				Toast.makeText(h(), h().getString(R.string.automat_is_on), Toast.LENGTH_SHORT).show();
			}
			else if(device.cloud){
				Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.timeAction)}, new Object[]{timePicker.getSeconds()}, null, null);
			}
			else{
				CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.timeAction)}, timePicker.getSeconds());
			}
			break;
		case R.id.controlBoxRight:
			// Jumps straight to the second flipper page and hides the forward box, since there is
			// no further page.
			flipper.setDisplayedChild(1);
			if (flipper.getDisplayedChild() > 0){
				E().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.controlBoxLeft:
			// Back steps to the previous flipper page and shows the forward box again; on the
			// first page it closes instead, hiding the side content on tablets and otherwise
			// finishing h().
			if (flipper.getDisplayedChild() > 0) {
				flipper.showPrevious();
				E().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
			}
			else {
				if(h() != null){
					if(Application.isTablet()){
						((ActivityMainTablet) h()).hideSideContent();
					}
					else{
						h().finish();
					}
				}
			}
			break;
		}

	}

	/**
	 * The device is stored under the "device" key that c() reads, so it must be serializable.
	 */
	public static ShuttersFragment newInstance (Device device) {
		ShuttersFragment f = new ShuttersFragment();
		Bundle args = new Bundle();
		args.putSerializable("device", device);
		f.m(args);
		return f;
	}

	@Override
	public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
		// Loads the device identified by deviceNumber; results arrive in a(loader, data).
		return new DeviceLoader(h(), device.deviceNumber);
	}

	@Override
	public void a(android.support.v4.content.Loader<Object> loader, Object data) {
		// Null results are ignored, and a new Device replaces the field only when its states
		// differ from the current ones.
		if (data != null){
			if (Device.hasDifferentStates(device, (Device) data)){
				device = (Device) data;
				applyDevice();
			}
			// the first loaded state is applied even when nothing changed
			else if (!retried){
				device = (Device) data;
				applyDevice();
				retried = true;
			}
		}
	}

	@Override
	public void a(android.support.v4.content.Loader<Object> loader) {			
	}

	/**
	 * With no stateArray it returns at once, leaving both fields and views unchanged. Each
	 * parameter type sets one field, a repeated type leaves its last value, and unknown types are
	 * skipped.
	 */
	public final void applyDevice () {
		DeviceParameter[] stateArray = device.stateArray;
		if (stateArray == null){
			return;
		}

		for (DeviceParameter state : stateArray) {
			switch (state.type) {
			case on:
				powerOn = state.flag;
				break;				
			case rollUp:
				rollUp = state.flag;
				break;
			case automat:
				automatic = state.flag;
				break;
			case plan:
				planned = state.flag;
				break;
			case motor:
				motorOn = state.flag;
				break;
			case openState:
				openPercent = state.intValue;
				break;
			case setTime:
				seconds = state.intValue;
				break;
			case direction:
				direction = state.value;
				break;
			default:
				break;
			}
		}

		// rollUp decides which arrow of the visible pair gets the highlighted drawable and which
		// gets the plain one, using the same vertical-or-other choice as the view setup.
		if(Application.isA1AttackBuild()){
			if(device.styleControl == null){
				device.styleControl = "vertical";
			}
			switch (device.styleControl){
			case "vertical":{
				if (rollUp) {
					((ImageView) h().findViewById(R.id.upperControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_nahoru_modra : R.drawable.sipka_nahoru_modra);
					((ImageView) h().findViewById(R.id.bottomControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_dolu_seda : R.drawable.sipka_dolu_bila);
				} else {
					((ImageView) h().findViewById(R.id.upperControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_nahoru_seda : R.drawable.sipka_nahoru_bila);
					((ImageView) h().findViewById(R.id.bottomControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_dolu_modra : R.drawable.sipka_dolu_modra);
				}
				break;
			}
			default:{
				if (rollUp) {
					((ImageView) h().findViewById(R.id.leftControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vlevo_modra : R.drawable.sipka_vlevo_modra);
					((ImageView) h().findViewById(R.id.rightControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vpravo_seda : R.drawable.sipka_vpravo_bila);
				} else {
					((ImageView) h().findViewById(R.id.leftControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vlevo_seda : R.drawable.sipka_vlevo_bila);
					((ImageView) h().findViewById(R.id.rightControll)).setImageResource(whiteTheme ? R.drawable.w_sipka_vpravo_modra : R.drawable.sipka_vpravo_modra);
				}			
			}
			}
		}		


		// The picker is set from the loaded setTime value, which overrides any value the user
		// entered but has not yet sent.
		timePicker.setSeconds(seconds);
		((TextView) E().findViewById(R.id.deviceName)).setText(device.label);

		updateStateViews();
	}

	/**
	 * When E() returns null, nothing is updated. Apart from that, it redraws the shutter image,
	 * the automat button style and colour, the open percentage and the direction text from the
	 * current fields.
	 */
	public final void updateStateViews() {
		if(E() == null) return;

		((ImageView) h().findViewById(R.id.shuttersState)).setImageResource(rollUp ? (whiteTheme ? R.drawable.w_zaluzie_nahore : R.drawable.zaluzie_nahore) : (whiteTheme ? R.drawable.w_zaluzie : R.drawable.zaluzie));
		((RelativeLayout) E().findViewById(R.id.automat)).setBackgroundResource(automatic ? (whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button ) : (whiteTheme ? R.drawable.purple_button : R.drawable.blue_button));
		((TextView) E().findViewById(R.id.automatTxt)).setTextColor(automatic ? z().getColorStateList(R.color.white_color) : (whiteTheme ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));

		if(device.findStateByKey(DeviceParameter.ParamType.openState) != null){
			// The bar is inverted relative to the percentage: 30 % open shows "30 %" and sets
			// progress 70, while an out-of-range or invalid value shows "- %" with progress 0.
			if(openPercent >= 0 && openPercent <= 100 && device.findStateByKey(DeviceParameter.ParamType.openState).valid){
				((TextView) E().findViewById(R.id.openState)).setText(String.format("%s %%",   openPercent));
				openStateBar.setProgressAndThumb(100-openPercent);
			}
			else{
				((TextView) E().findViewById(R.id.openState)).setText("- %");
				openStateBar.setProgressAndThumb(0);
			}
		}
		updateDirectionText();
	}

	/**
	 * Up or down text appears only while motorOn is set, and direction is compared ignoring case;
	 * any other value shows the neutral text. direction must not be null.
	 */
	public final void updateDirectionText(){
		if(E() == null) return;

		if(direction.equalsIgnoreCase("up") && motorOn){
			((TextView) E().findViewById(R.id.stateDirection)).setText(a(R.string.gateDirectionUp));
		}else if((direction.equalsIgnoreCase("down")  && motorOn)){
			((TextView) E().findViewById(R.id.stateDirection)).setText(a(R.string.gateDirectionDown));
		}else{
			((TextView) E().findViewById(R.id.stateDirection)).setText(a(R.string.gateDirectionNull));
		}
	}

	@Override
	public Dialog n(Bundle savedInstanceState) {
		// The dialog closes on back or on an outside touch, and has no title. The dark theme gets
		// a black window background, and dismissals are routed back to this fragment.
		Dialog dialog = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : la());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!whiteTheme) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
		dialog.setOnDismissListener(this);
		return dialog;
	}
}
