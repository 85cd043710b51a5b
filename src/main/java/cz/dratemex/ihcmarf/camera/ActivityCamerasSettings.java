/*
 * Lets the user list, add, edit and delete camera records by switching a ViewFlipper between the
 * list (child 0) and an edit form (child 1). The list is filled from a CameraTable loader, and
 * each row is tagged with its Camera so that a tap opens it in editCamera, while a long tap asks
 * to delete the row by its id. The camera field holds the record being edited: the type picker
 * writes into it through handleAction, and validateAndSave checks it, strips any scheme from its
 * address, derives its URLs in buildCameraUrls and inserts it. When started with the fromGuide
 * extra, the activity opens directly on a blank form and swaps its buttons for guide navigation to
 * guide pages 6 and 7.
 */
package cz.dratemex.ihcmarf.camera;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

import app.callback.ActionHandler;
import app.camera.ui.AddPortOnClickListener;
import app.camera.ui.CameraAddressWatcher;
import app.camera.ui.CameraNameWatcher;
import app.camera.ui.CameraPasswordWatcher;
import app.camera.ui.CameraUsernameWatcher;
import app.camera.ui.FinishOnClickListener;
import app.camera.ui.RecordDeleteRunnable;
import app.database.CameraTable;
import app.device.Camera;
import app.picker.DialogUtils;
import app.picker.StringPickerFragment;
import app.ui.ControlBarActivity;
import app.util.Preferences;

import java.net.URI;
import java.util.Collection;

public class ActivityCamerasSettings extends ControlBarActivity implements ActionHandler, LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	
	/**
	 * True from editCamera until resetForm or a back press on the form; onClick uses it to decide
	 * whether the add button opens a blank form or saves.
	 */
	public boolean editing;
	/**
	 * Label the camera had when editing began, so saving an unchanged name (compared ignoring
	 * case) skips the duplicate-name scan.
	 */
	public String originalName = "";
	public ListView cameraList;
	public ViewFlipper flipper;
	public TextView cameraTypeView;
	public CameraCursorAdapter adapter;
	/**
	 * Record currently in the form; it is null until editCamera runs, and validateAndSave,
	 * buildCameraUrls and handleAction dereference it without a check.
	 */
	public Camera camera;
	/**
	 * Set from the fromGuide intent extra; it switches onCreate, onBackPressed and resetForm to
	 * the guide layout and navigation.
	 */
	public boolean fromGuide = false;
	
	/**
	 * Returns the record currently being edited, or null if the form has never been opened.
	 */
	public static Camera getCamera(ActivityCamerasSettings settings) {
		return settings.camera;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.setOrientationForScreen(this);

		// The stored boolean preference picks between two layouts that must expose the same view
		// ids, since every later findViewById assumes they exist.
		if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
			setContentView(R.layout.white_activity_cameras_settings);
		}else{
			setContentView(R.layout.activity_cameras_settings);
		}
		
		if(getIntent().hasExtra("fromGuide")){
			fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		}
		
		cameraTypeView = (TextView) findViewById(R.id.cameraType);
		adapter = new CameraCursorAdapter(this);
		cameraList = (ListView) findViewById(R.id.cameraList);
		cameraList.setEmptyView(findViewById(R.id.cameraEmptyView));
		cameraList.setAdapter(adapter);
		cameraList.setOnItemClickListener(this);
		cameraList.setOnItemLongClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.cameraFlipper);
		findViewById(R.id.cameraType).setOnClickListener(this);
		findViewById(R.id.addCamera).setOnClickListener(this);
		findViewById(R.id.saveCamera).setOnClickListener(this);
		
		// In guide mode the form opens at once on a new Camera, so the flipper is already on child
		// 1 when the activity appears, and the list controls are hidden.
		if(fromGuide){
			editCamera(new Camera());
			findViewById(R.id.addCamera).setVisibility(View.GONE);
			findViewById(R.id.saveCamera).setVisibility(View.GONE);
			findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.mainBox).setVisibility(View.GONE);
			findViewById(R.id.saveFromGuide).setOnClickListener(this);
			findViewById(R.id.leftButton).setOnClickListener(this);
			findViewById(R.id.rightButton).setOnClickListener(this);
		}else{
			setBackButton(R.string.back);
		}
		
		if(camera != null){ 
			addTextWatchers();
		}
		// Runs in both modes, so the list is populated even when the guide hides it behind the
		// form.
		reloadCameras();
		
		if(Application.isTablet()){
			// Takes the first child of the content frame, which is the root of whichever layout
			// was set above.
			ViewGroup contentView = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
			Application.setChildWidth(contentView, R.id.mainLayout);
		}
	}
	
	/**
	 * Called after every save or form reset so that the list shows the table's current rows.
	 */
	public final void reloadCameras(){
		e().a(0);
		e().a(0, null, this);
	}
	
	@Override
	public void onBackPressed() {
		
		// In guide mode, leaving the form returns to guide page 6 while no camera is stored yet;
		// once at least one exists, it only goes back to the list.
		if(fromGuide && flipper.getDisplayedChild() == 1){
			if(CameraTable.findAll().size()<1){
				startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 6));
			}else{
				resetForm();
			}
		}else if(fromGuide && flipper.getDisplayedChild() == 0){
			startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 6));
		}else if(flipper.getDisplayedChild() == 1){
			editing = false;
			flipper.showPrevious();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view){
		switch (view.getId()){
			case R.id.leftButton:
			// The guide's left button shares this path, but editCamera hides it while a form is
			// open, so in guide mode it only ever opens a new blank form.
			case R.id.addCamera:
				if(!editing){
					editCamera(new Camera());
				}else{
					if(validateAndSave()){
						resetForm();
						reloadCameras();
					}
				}
				break;
			case R.id.cameraType:
				// Offers the labels of four camera types; the chosen label comes back through
				// handleAction with the cameraType key.
				StringPickerFragment picker = StringPickerFragment.newInstance(new String[]{
						getString(Camera.CameraType.DrateMex.getLabelResId()),
						getString(Camera.CameraType.Axis.getLabelResId()),
						getString(Camera.CameraType.Custom.getLabelResId()),
						getString(Camera.CameraType.RTSP.getLabelResId())
						}, ActionHandler.ActionKey.cameraType);
				picker.setCallback(this);
				picker.a(d(), "picker");
				break;
			// While editing, this discards the form instead of leaving the screen; the record
			// stays unsaved unless save was pressed first.
			case R.id.controlBoxLeft:
				if(!editing){ 
					onBackPressed();
				}else{
					resetForm();
					reloadCameras();
				}
				break;
			case R.id.exitBtn:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MaterialDialog);
				dialog.a(R.string.confirm_exit_dialog_title);
				dialog.a(android.R.string.no, null);
				// Only the positive choice carries a listener, given this activity; the negative
				// choice has none.
				dialog.c(android.R.string.yes, new FinishOnClickListener(this));
				dialog.a().show();
				break;
			case R.id.saveCamera:
			case R.id.saveFromGuide:
				if(validateAndSave()){
					resetForm();
					reloadCameras();
				}
				break;
			case R.id.rightButton:
				startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 7));
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		Application.setFullscreenUi(getWindow().getDecorView());
		findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: name present, name unused,
	 * address present, type chosen. Only after all pass is the address normalised, the URLs built
	 * and the row inserted, so a failed save leaves the stored table unchanged.
	 */
	public final boolean validateAndSave(){
		
		if(TextUtils.isEmpty(camera.label)){
			Toast.makeText(this, R.string.pleaseAddName, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The scan compares against every stored camera ignoring case, so renaming "Door" to
		// "door" is allowed, but a new camera called "DOOR" is rejected while "Door" exists.
		if(!TextUtils.isEmpty(camera.label) && !camera.label.equalsIgnoreCase(originalName)){
			Collection<Camera> fromDB = CameraTable.findAll();
			for (Camera cam : fromDB) {
				if(cam.label.equalsIgnoreCase(camera.label)){
					Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		
		if(TextUtils.isEmpty(camera.cameraId)){
			Toast.makeText(this, R.string.pleaseAddURL, Toast.LENGTH_SHORT).show();
			return false;
		}

		String address = camera.cameraId;
		if(address == null){
			Toast.makeText(this, R.string.pleaseAddURL, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Must be checked before buildCameraUrls, whose switch on a null enum would throw a
		// NullPointerException.
		if(camera.cameraType == null){
			Toast.makeText(this, R.string.pleaseAddCameraType, Toast.LENGTH_SHORT).show();
			return false;
		}

		address = address.trim();
		camera.cameraId = address;
		if(camera.cameraId.contains("http://")){
			camera.cameraId = camera.cameraId.replace("http://", "");
		}
		if(camera.cameraId.contains("https://")){
			camera.cameraId = camera.cameraId.replace("https://", "");
		}
		if(camera.cameraId.contains("rtsp://")){
			camera.cameraId = camera.cameraId.replace("rtsp://", "");
		}

		buildCameraUrls();

		CameraTable.insertCamera(getContentResolver(), camera);
		return true;
	}
	
	/**
	 * Overwrites the camera's URL-style fields from cameraId, with snapshotUrl and mjpegUrl
	 * embedded as the credentials pair. In most branches name, url, username and password receive
	 * four movement command URLs, path and streamUrl the two zoom commands, macAddress the video
	 * or snapshot address, and location an audio address. Requires a non-null cameraType.
	 */
	public final void buildCameraUrls(){
		switch (camera.cameraType) {
			case Axis:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=up";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.macAddress 		= "http://"+camera.cameraId+"/mjpg/video.mjpg";
				camera.location 		= "http://"+camera.snapshotUrl+":"+camera.mjpegUrl+"@"+camera.cameraId+"/axis-cgi/audio/receive.cgi";
				break;
			
			case DrateMex:
				camera.name 			= "http://"+camera.cameraId+"/pantiltcontrol.cgi?PanSingleMoveDegree=10&TiltSingleMoveDegree=10&PanTiltSingleMove=3";
				camera.url 				= "http://"+camera.cameraId+"/pantiltcontrol.cgi?PanSingleMoveDegree=10&TiltSingleMoveDegree=10&PanTiltSingleMove=5";
				camera.username 		= "http://"+camera.cameraId+"/pantiltcontrol.cgi?PanSingleMoveDegree=10&TiltSingleMoveDegree=10&PanTiltSingleMove=7";
				camera.password 		= "http://"+camera.cameraId+"/pantiltcontrol.cgi?PanSingleMoveDegree=10&TiltSingleMoveDegree=10&PanTiltSingleMove=1";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.macAddress 		= "http://"+camera.cameraId+"/video.cgi";
				camera.location 		= "http://"+camera.snapshotUrl+":"+camera.mjpegUrl+"@"+camera.cameraId+"/audio.cgi";
				break;
			case Nest:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				camera.macAddress 		= "https://nexusapi.camera.home.nest.com/get_image?uuid=YOUR_CAMERA_UUID&width=320";
				camera.location 		= "http://"+camera.cameraId+"/dgaudio.cgi";
				break;
			case Foscam:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=up";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				// Here the stream address is the bare host text, with no scheme added.
				camera.macAddress 		= camera.cameraId;
				camera.location 		= "http://"+camera.cameraId+"/dgaudio.cgi";
				break;	
			case Dahua:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				camera.macAddress 		= "http://"+camera.cameraId+"/cgi-bin/snapshot.cgi?channel=1";
				camera.location 		= "http://"+camera.cameraId+"/dgaudio.cgi";
				break;
			case Hikvision:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=up";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				camera.macAddress 		= camera.cameraId;
				camera.location 		= "http://"+camera.cameraId+"/dgaudio.cgi";
				break;
			case Custom:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=up";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				// This branch does not assign location, so any earlier value on the record is
				// kept.
				camera.macAddress 		= "http://"+camera.cameraId;
				break;
			case RTSP:
				camera.name 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=left";
				camera.url 				= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=right";
				camera.username 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=down";
				camera.password 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?move=up";
				camera.path 			= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=-300";
				camera.streamUrl 		= "http://"+camera.cameraId+"/axis-cgi/com/ptz.cgi?rzoom=300";
				
				camera.macAddress = "rtsp://" 
						+ camera.snapshotUrl
						+ ":"
						+ camera.mjpegUrl
						+ "@" + camera.cameraId;
				
				camera.location = "http://"+camera.cameraId+"/dgaudio.cgi";
				
				// The parse only logs the path, "/live" in the example above; a string that is not
				// a valid URI is logged and still saved unchanged.
				try {
					URI uri = URI.create(camera.macAddress);
					String cc = uri.getPath();
					Log.d("URI", cc);
				} catch (IllegalArgumentException e) {
					Log.d("URI", "Address could not be parsed as URI");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Each call adds a new listener to the four fields, each one given this activity.
	 */
	public final void addTextWatchers(){
		((TextView) findViewById(R.id.cameraName)).addTextChangedListener(new CameraNameWatcher(this));
		((TextView) findViewById(R.id.cameraAddress)).addTextChangedListener(new CameraAddressWatcher(this));
		((TextView) findViewById(R.id.cameraUsername)).addTextChangedListener(new CameraUsernameWatcher(this));
		((TextView) findViewById(R.id.cameraPassword)).addTextChangedListener(new CameraPasswordWatcher(this));
	}

	/**
	 * Assumes the flipper is on the form, since showPrevious moves back one child. The field texts
	 * are cleared after the flip, so the next editCamera starts from empty views.
	 */
	public final void resetForm(){
		editing = false;
		flipper.showPrevious();
		
		if(fromGuide){
			findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
			findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
			findViewById(R.id.saveFromGuide).setVisibility(View.GONE);
		}
				
		((TextView) findViewById(R.id.cameraName)).setText(null);
		((TextView) findViewById(R.id.cameraAddress)).setText(null);
		((TextView) findViewById(R.id.cameraType)).setText(null);
		((TextView) findViewById(R.id.cameraUsername)).setText(null);
		((TextView) findViewById(R.id.cameraPassword)).setText(null);
		
		setBackButton(R.string.back);
	}
	
	/**
	 * Loads the given record into the form and flips to it; the tapped row's tag or a new Camera
	 * reaches here, and originalName is captured before any typing so validateAndSave can spot a
	 * rename.
	 */
	public final void editCamera(Camera camera){
		this.camera = camera;
		originalName = this.camera.label;
		editing = true;

		setBackButton(R.string.back);
		
		((TextView) findViewById(R.id.cameraName)).setText(this.camera.label);
		((TextView) findViewById(R.id.cameraAddress)).setText(this.camera.cameraId);
		((TextView) findViewById(R.id.cameraType)).setText(this.camera.cameraType == null ? "" : getString(this.camera.cameraType.getLabelResId()));
		((TextView) findViewById(R.id.cameraUsername)).setText(this.camera.snapshotUrl);
		((TextView) findViewById(R.id.cameraPassword)).setText(this.camera.mjpegUrl);
		flipper.showNext();
		
		if(fromGuide){
			findViewById(R.id.leftButton).setVisibility(View.GONE);
			findViewById(R.id.rightButton).setVisibility(View.GONE);
			findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
		}
		addTextWatchers();
	}
	
	@Override
	public void handleAction(ActionHandler.ActionKey actionKey, Object data) {
		String values = (String) data;
		camera.cameraType = Camera.CameraType.fromLabel(values);
		cameraTypeView.setText(values);
		if(camera.cameraType != null && !TextUtils.isEmpty(camera.cameraId) && camera.cameraType == Camera.CameraType.Hikvision){
			camera.cameraId = camera.cameraId.trim();
			// Address has neither a path nor a port: show the IP advice dialog
			if(camera.cameraId.lastIndexOf("/")<=7 && camera.cameraId.lastIndexOf(":")<7){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MaterialDialog);
				dialog.b(R.string.camera_type_hikvision);
				dialog.a(R.string.camera_type_hikvision_ip_advice);
				dialog.c("Ok", new AddPortOnClickListener(this));
				dialog.a().show();
			}
		}
	}

	@Override public void handleActions(ActionHandler.ActionKey actionKey, Object... data) {}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// The cursor comes from CameraTable's own loader, so the list reflects whatever that
		// loader queries.
		return CameraTable.newLoader(this);
	}

	@Override public void a(Loader<Cursor> loader) {}
	/**
	 * Hands each freshly loaded cursor to the list adapter.
	 */
	@Override public void a(Loader<Cursor> loader, Cursor data) {
		adapter.b(data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Depends on the adapter having stored the row's Camera as the view tag when the row was
		// bound.
		editCamera((Camera) view.getTag());
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id from the cursor identifies the record to delete; returning true marks the
		// long press as consumed, so the short-click handler does not also open the editor.
		DialogUtils.showConfirmDialog(this, getString(R.string.confirm_delete_camera, ((TextView)view.findViewById(R.id.cameraItemText)).getText()), null, new RecordDeleteRunnable(this, id));
		return true;
	}
	
	/**
	 * Binds cursor rows to list items, choosing the item layout from the same preference as the
	 * activity.
	 */
	class CameraCursorAdapter extends CursorAdapter {
		
		public LayoutInflater inflater;

		public CameraCursorAdapter(Context context) {
			// Starts with no cursor and auto-requery off; rows appear only once the loader
			// delivers data.
			super(context, null, false);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public void a(View view, Context context, Cursor cursor) {
			// Builds a full Camera from the current row and keeps it as the view tag, which
			// onItemClick reads back.
			Camera camera = CameraTable.readCursor(cursor);
			((TextView) view.findViewById(R.id.cameraItemText)).setText(camera.label);
			view.setTag(camera);
		}
		@Override
		public View b(Context context, Cursor cursor, ViewGroup parent) {
			
			if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
				return inflater.inflate(R.layout.white_item_camera_settings, parent, false);
			}else{
				return inflater.inflate(R.layout.item_camera_settings, parent, false);
			}
		}		
	}
}
