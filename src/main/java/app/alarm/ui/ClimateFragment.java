/*
 * A screen for one climate device: it shows power state, set and actual temperature, and which of
 * four modes is active, and sends power, temperature, mode and fan-speed commands when its
 * controls are clicked. newInstance stores the Device in a Bundle, and c reads it back. a inflates
 * the layout, wires every control to onClick and queues a DevicePollRunnable after 5000 ms. U
 * starts loader 0, whose Device results replace the field and redraw the views through
 * refreshViews, and T stops it. Each click sends an action through CloudRequestManager, then
 * starts RequestService with deviceUrl.
 */
package app.alarm.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.DeviceLoader;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.network.RequestService;

public class ClimateFragment extends android.support.v4.app.Fragment implements android.view.View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object> {
  // INSTANCE
  public static ClimateFragment newInstance(final Device device) {
    ClimateFragment fragment = new ClimateFragment();
    Bundle args = new Bundle();
    // Stored under the key "device", which c reads back with the same key, so the two strings must
    // match.
    args.putSerializable("device", device);
    fragment.m(args);
    return fragment;
  }

  // DATA
  public Device device;
  /**
   * Assigned in U, so it stays null until the fragment first resumes; onClick puts it in every
   * RequestService intent.
   */
  public String deviceUrl;
  /**
   * Last power state read by refreshViews; the power click sends its negation.
   */
  public boolean isOn;
  /**
   * mode uses 1 to 4 for the heat, clim, auto and service buttons, and fanSpeed uses 1 to 4 for
   * the low, normal, high and auto buttons, matching the values onClick sends.
   */
  public int mode, fanSpeed;
  /**
   * Scratch value for the temperature up and down clicks, read from the set_temperature state just
   * before sending.
   */
  public double setTemperature;

  // UI
  public TextView nameView, statusView, setTempView, actualTempView;
  public Button powerButton;
  public ImageView tempUpButton, tempDownButton;
  public LinearLayout heatModeBtn, climModeBtn, autoModeBtn, serviceModeBtn;
  public LinearLayout lowFanBtn, normalFanBtn, highFanBtn, autoFanBtn;

  // MISC
  public Handler handler;
  /**
   * Built in a with this fragment and the same URL format that U stores in deviceUrl.
   */
  public Runnable refreshTask;

  /**
   * Returns the fragment's handler, which is null until a has run.
   */
  public static Handler getHandler(final ClimateFragment fragment) {
    return fragment.handler;
  }

  // FRAGMENT IMPL
  @Override
  public void c(final Bundle savedInstState) {
    super.c(savedInstState);

    Bundle args = m();
    this.device = (Device) args.getSerializable("device");
  }
  @Override
  public View a(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstState) {
    View v = inflater.inflate(R.layout.item_climm_child, container, false);
    this.nameView       = (TextView) v.findViewById(R.id.deviceName);
    this.statusView     = (TextView) v.findViewById(R.id.statusDevice);
    this.actualTempView = (TextView) v.findViewById(R.id.climmHeatActual);
    this.setTempView    = (TextView) v.findViewById(R.id.climmHeatSet);
    this.powerButton    = (Button) v.findViewById(R.id.turnOnOff);
    this.tempUpButton   = (ImageView) v.findViewById(R.id.heatClimmUp);
    this.tempDownButton = (ImageView) v.findViewById(R.id.heatClimmDown);
    this.heatModeBtn    = (LinearLayout) v.findViewById(R.id.climModeHeatBtn);
    this.climModeBtn    = (LinearLayout) v.findViewById(R.id.climModeClimmBtn);
    this.autoModeBtn    = (LinearLayout) v.findViewById(R.id.climModeAutoBtn);
    this.serviceModeBtn = (LinearLayout) v.findViewById(R.id.climModeServisBtn);
    this.lowFanBtn      = (LinearLayout) v.findViewById(R.id.climSettLowBtn);
    this.normalFanBtn   = (LinearLayout) v.findViewById(R.id.climSettNormalBtn);
    this.highFanBtn     = (LinearLayout) v.findViewById(R.id.climSettHighBtn);
    this.autoFanBtn     = (LinearLayout) v.findViewById(R.id.climSettAutoBtn);

    this.powerButton.setOnClickListener(this);
    this.tempUpButton.setOnClickListener(this);
    this.tempDownButton.setOnClickListener(this);
    this.heatModeBtn.setOnClickListener(this);
    this.climModeBtn.setOnClickListener(this);
    this.autoModeBtn.setOnClickListener(this);
    this.serviceModeBtn.setOnClickListener(this);
    this.lowFanBtn.setOnClickListener(this);
    this.normalFanBtn.setOnClickListener(this);
    this.highFanBtn.setOnClickListener(this);
    this.autoFanBtn.setOnClickListener(this);

    // The handler is created here so that T and U can remove and repost refreshTask on it.
    this.handler = new Handler();
    String url = "http://" + device.cloudId + "/api/devices/" + device.deviceNumber;
    this.refreshTask = new DevicePollRunnable(this, url);
    handler.postDelayed(refreshTask, 5000);

    return v;
  }
  // stops the device loader and the polling
  @Override
  public void T() {
    super.T();
    // Loader id 0 must match the id started in U.
    u().a(0);
    this.handler.removeCallbacks(refreshTask);
  }
  // starts the device loader and builds the device url
  @Override
  public void U() {
    super.U();
    u().a(0, null, this);
    this.deviceUrl = "http://" + device.cloudId + "/api/devices/" + device.deviceNumber;
    // Removing first keeps a single pending refreshTask when a has already queued one.
    this.handler.removeCallbacks(refreshTask);
    this.handler.postDelayed(refreshTask, 5000);
  }

  // LOADERCALLBACKS IMPL
  @Override
  public android.support.v4.content.Loader<Object> onCreateLoader(final int id, final Bundle extras) {
    // The loader is keyed only by the device number taken from the current device.
    return new DeviceLoader(h(), device.deviceNumber);
  }
  @Override
  public void a(final android.support.v4.content.Loader<Object> loader, final Object thing) {
    // A null result keeps the previous device and leaves the views unchanged.
    if (thing != null) {
      this.device = (Device) thing;
      refreshViews();
    }
  }
  @Override
  public void a(final android.support.v4.content.Loader<Object> loader) {
  }

  // HELPERS
  public final void refreshViews() {
    DeviceParameter[] state = device.stateArray;
    // With no state array, nothing is redrawn, not even the name.
    if (state == null) return;
    // Only on, mode and speedFan are read; a missing parameter leaves the field at its previous
    // value, and other types are ignored.
    for (DeviceParameter param : state) switch (param.type) {
      case on:       this.isOn = param.flag; break;
      case mode:     this.mode = param.intValue; break;
      case speedFan: this.fanSpeed = param.intValue; break;
    }
    // At most one mode button is solid; any other mode value, such as the initial 0, leaves all
    // four bordered.
    if (this.mode == 1) this.heatModeBtn.setBackgroundResource(R.drawable.blue_solid_button);
    else                this.heatModeBtn.setBackgroundResource(R.drawable.blue_border_button);
    if (this.mode == 2) this.climModeBtn.setBackgroundResource(R.drawable.blue_solid_button);
    else                this.climModeBtn.setBackgroundResource(R.drawable.blue_border_button);
    if (this.mode == 3) this.autoModeBtn.setBackgroundResource(R.drawable.blue_solid_button);
    else                this.autoModeBtn.setBackgroundResource(R.drawable.blue_border_button);
    if (this.mode == 4) this.serviceModeBtn.setBackgroundResource(R.drawable.blue_solid_button);
    else                this.serviceModeBtn.setBackgroundResource(R.drawable.blue_border_button);

    // Defaults to the OFF look, which is overwritten only when isOn is true.
    this.statusView.setText("OFF");
    this.statusView.setTextColor(Color.RED);
    this.powerButton.setText("Turn ON");
    if (this.isOn) {
      this.statusView.setText("ON");
      this.statusView.setTextColor(Color.GREEN);
      this.powerButton.setText("Turn OFF");
    }

    this.nameView.setText(device.label);
    try {
      // The set temperature is rounded for display, so "21.6" shows as "22°C".
      this.setTempView.setText(String.valueOf(Math.round(Double.parseDouble(device
          .findStateByKey(DeviceParameter.ParamType.set_temperature).value))) + "\u00b0C");
      // Only the exact limits 16.0 and 32.0, which the up and down clicks stop at, get the
      // highlight color; 31.9 stays white.
      if (Double.valueOf(String.valueOf(device.findStateByKey(DeviceParameter.ParamType.set_temperature).value)) == 16.0D || Double.valueOf(String.valueOf(device.findStateByKey(DeviceParameter.ParamType.set_temperature).value)) == 32.0D) this.setTempView.setTextColor(Color.rgb(0,192,243));
      else this.setTempView.setTextColor(Color.WHITE);
    } catch (NullPointerException npe) {
      // Reached when the state is missing or its value is null, because parseDouble throws
      // NullPointerException on null.
      this.setTempView.setText("0\u00b0C");
    }
    try {
      this.actualTempView.setText(String.valueOf(Math.round(Double.parseDouble(device
          .findStateByKey(DeviceParameter.ParamType.get_temperature).value))) + "\u00b0C");
    } catch (NullPointerException npe) {
      // Same fallback for the actual temperature.
      this.actualTempView.setText("0\u00b0C");
    }
  }

  // ONCLICK IMPL
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.turnOnOff:
        // The value sent is the opposite of isOn as last read by refreshViews.
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("on")}, Boolean.valueOf(!isOn));
        break;
      // Sends nothing when the set_temperature state or its value is null; otherwise it sends the
      // current value plus 1 unless that value is exactly 32, so 21 sends 22 and 32 sends nothing.
      case R.id.heatClimmUp:
        // LIMIT 16,32
        if (device.findStateByKey(DeviceParameter.ParamType.set_temperature) == null
            || device.findStateByKey(DeviceParameter.ParamType.set_temperature).value == null) break;
        this.setTemperature = Double.valueOf(String.valueOf(device
                .findStateByKey(DeviceParameter.ParamType.set_temperature).value));
        if (this.setTemperature != 32D) CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
                new DeviceChannel[]{device.findActionByName("set temperature")}, Double.valueOf(setTemperature + 1D));
        break;
      // Mirror of the up case: 21 sends 20, and exactly 16 sends nothing.
      case R.id.heatClimmDown:
        // LIMIT 16,32
        if (device.findStateByKey(DeviceParameter.ParamType.set_temperature) == null
            || device.findStateByKey(DeviceParameter.ParamType.set_temperature).value == null) break;
        this.setTemperature = Double.valueOf( String.valueOf( device
            .findStateByKey(DeviceParameter.ParamType.set_temperature).value));
        if (this.setTemperature != 16D) CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
                new DeviceChannel[]{device.findActionByName("set temperature")}, Double.valueOf(setTemperature - 1D));
        break;
      // Mode values 1 to 4 here must agree with the numbering refreshViews uses to highlight
      // buttons.
      case R.id.climModeHeatBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("mode")}, Integer.valueOf(1));
        break;
      case R.id.climModeClimmBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("mode")}, Integer.valueOf(2));
        break;
      case R.id.climModeAutoBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("mode")}, Integer.valueOf(3));
        break;
      case R.id.climModeServisBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("mode")}, Integer.valueOf(4));
        break;
      // Fan speed values 1 to 4 go out through the "speed fan" action.
      case R.id.climSettLowBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("speed fan")}, Integer.valueOf(1));
        break;
      case R.id.climSettNormalBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("speed fan")}, Integer.valueOf(2));
        break;
      case R.id.climSettHighBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("speed fan")}, Integer.valueOf(3));
        break;
      case R.id.climSettAutoBtn:
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
            new DeviceChannel[]{device.findActionByName("speed fan")}, Integer.valueOf(4));
        break;
    }
    // Runs after every click, including a temperature click that sent nothing and an id that
    // matches no case.
    h().startService(new Intent(h(), RequestService.class)
        .putExtra("requestType", RequestService.RequestType.device)
        .putExtra("url", deviceUrl));
  }
}
