/*
 * Shows a heating valve's state and lets the user change its set-point, open-window sensitivity
 * and open-window off time. The device arrives serialized in the arguments from newInstance and is
 * read back in c(). After the layout is inflated, setupViews builds the dial and wires the
 * buttons. Loaded copies reach onLoadFinished, which swaps in the new device and calls updateViews
 * to redraw from its parameter array. Dial releases go through HeatSeekArcListener and the pending
 * flag, which PendingResetTask later clears. The plus and minus buttons send one-step changes
 * computed from the value on screen.
 */
package d.a.b.m.heatvalve;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;

import android.support.v4.content.Loader;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.database.DeviceLoader;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;
import app.util.Preferences;

public class HeatValveDialog extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

	public Device device;
	public ViewFlipper controlFlipper;
	public CircularSeekBar tempSeekBar;
	public Paint arcPaint;
	public Paint progressPaint;
	public Drawable thumb;
	/**
	 * Set while a set-point request is in flight or in its 1.5 s hold; the dial is enabled only
	 * while this is false.
	 */
	public boolean pending = false;
	/**
	 * Lets onLoadFinished apply one load whose states match the current device; nothing in this
	 * class clears it again.
	 */
	public boolean retried = false;
	/**
	 * Read from preferences before inflating; it picks the white layout, drawables and colours.
	 */
	public boolean whiteTheme = false;

    public static Device getDevice(HeatValveDialog dialog) {
        return dialog.device;
    }

    public static CircularSeekBar getTempSeekBar(HeatValveDialog dialog) {
        return dialog.tempSeekBar;
    }

    public static boolean isPending(HeatValveDialog dialog) {
        return dialog.pending;
    }

    public static void schedulePendingReset(HeatValveDialog dialog) {
        dialog.startPendingReset();
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setPending(HeatValveDialog dialog, boolean pending) {
        dialog.pending = pending;
        return pending;
    }

    @Override
    public void T() {
        super.T();
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        u().a(0, null, this);
    }

    // keeps the pending state for 1.5 s, then the seek bar is enabled again
    public final void startPendingReset() {
		pending = true;
		// The Handler posts to the thread that calls this, so PendingResetTask runs there. A
		// second call before the first task fires queues another task, and whichever fires first
		// clears pending.
		new Handler().postDelayed(new PendingResetTask(this), 1500);
	}

	public void updateViews() {
		// Nothing is drawn until a device with states is loaded and E() returns non-null.
		if (device.stateArray == null || E() == null)
			return;
		// A value of -1 marks the valve opening, sensitivity and off time as unknown, so they show
		// as "- %" or the unknown string. mn stays -1 when no valid requestTemperature parameter
		// arrives.
		double mn = -1, me = -1, mt = 0;
		int window_time = -1, window_sens = -1;
		boolean window_st = false, battery = false;
		for (DeviceParameter param: device.stateArray) {
			// Invalid parameters are skipped, leaving their field at its default.
			if (!param.valid)
				continue;
			switch (param.type) {
				case battery:
					battery = param.flag;
					break;
				case openValve:
					me = param.doubleValue;
					// For cloud devices the raw opening is halved, so 90 shows as 45.0 %.
					if (device.cloud) me /= 2;
					break;
				case openWindow:
					window_st = param.flag;
					break;
				case openWindowSensitivity:
					DeviceChannel channel = device.findActionByKey(DeviceChannel.ChannelAction.openWindowSensitivity);
					percentOfRange(param.intValue, channel);
					window_sens = param.intValue;
					break;
				case openWindowOffTime:
					window_time = param.intValue;
					channel = device.findActionByKey(DeviceChannel.ChannelAction.openWindowOffTime);
					percentOfRange(param.intValue, channel);
					break;
				case requestTemperature:
					mn = param.doubleValue;
					break;
				case temperature:
					mt = param.doubleValue;
					break;
			}
		}
        Device device = this.device;
        if (device.cloud) {
            DeviceChannel channel = device.findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue);
            // Cloud values are divided by their channel's divisor, so 215 with divisor 10 gives
            // 21.5. A missing channel, or a divisor of zero or less, leaves the raw value.
            if (channel != null && channel.divisor > 0) {
                mn = mn / channel.divisor;
            }
            channel = this.device.findActionByKey(DeviceChannel.ChannelAction.temperature);
            if (channel != null && channel.divisor > 0) {
                mt = mt / channel.divisor;
            }
        }
		((ImageView) E().findViewById(R.id.baterry)).setImageResource(battery ? (whiteTheme ? R.drawable.w_topeni_stav_baterie_nabito : R.drawable.stav_baterie_nabito) : (whiteTheme ? R.drawable.w_topeni_stav_baterie_vybito : R.drawable.stav_baterie_vybito));

		((ImageView) E().findViewById(R.id.ventilImg)).setImageResource(whiteTheme ? R.drawable.w_topeni_otevreni_hlavice : R.drawable.otevreni_hlavice);
		TextView opening = (TextView) E().findViewById(R.id.ventil);
		// A negative opening means none was reported. String.format uses the default locale for
		// the decimal separator.
		if (me >= 0)
			opening.setText(String.format("%.1f", me) + "%");
		else
			opening.setText("- %");
		((ImageView) E().findViewById(R.id.window)).setImageResource(window_st ? (whiteTheme ? R.drawable.w_topeni_stav_okna_otevreno : R.drawable.stav_okna_otevreno) : (whiteTheme ? R.drawable.w_topeni_stav_okna_zavreno : R.drawable.stav_okna_zavreno));
		((TextView) E().findViewById(R.id.sensValue)).setText(window_sens >= 0 ? ("" + window_sens) : a(R.string.heat_valve_dialog_unknown));
		((TextView) E().findViewById(R.id.sensTime)).setText(window_time >= 0 ? ("" + window_time) : a(R.string.heat_valve_dialog_unknown));

		((TextView) E().findViewById(R.id.deviceName)).setText(device.label);
		((TextView) E().findViewById(R.id.actualTempValue)).setText(String.valueOf(mt).replace(".", ",") + "°C");
		((TextView) E().findViewById(R.id.tempValue)).setText((Application.createDecimalFormat().format(mn)));
		// the seek bar works in half-degree steps
		tempSeekBar.setProgress((int) (mn * 2));
	}

	/**
	 * The device travels in the arguments bundle under "device", and c() reads it back with the
	 * same key. The two strings must match, and Device must be Serializable.
	 */
	public static HeatValveDialog newInstance(Device d) {
		HeatValveDialog f = new HeatValveDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", d);
		f.m(bundle);
		return f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.controlBoxLeft:
				// On the second page, the left button returns to the first page and shows the
				// right button again. Otherwise it hides the side content on a tablet inside
				// ActivityMainTablet, or else calls finish() on h().
				if (controlFlipper.getDisplayedChild() == 1) {
					controlFlipper.setDisplayedChild(0);
					E().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				} else if (Application.isTablet() && h() instanceof ActivityMainTablet) {
					((ActivityMainTablet)h()).hideSideContent();
				} else {
                    h().finish();
				}
				break;
			case R.id.controlBoxRight:
				// The right button only moves from the first page to the second and hides itself
				// there.
				if (controlFlipper.getDisplayedChild() == 0 && controlFlipper != null) {
					controlFlipper.setDisplayedChild(1);
					E().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.sensPlus:
				adjustSensitivity("plus");
				break;
			case R.id.timePlus:
				adjustOffTime("plus");
				break;
			case R.id.sensMinus:
				adjustSensitivity("minus");
				break;
			case R.id.timeMinus:
				adjustOffTime("minus");
				break;
			case R.id.onOffPress:
			default:
				break;
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new DeviceLoader(h(), device.deviceNumber);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// A null result leaves the current device and views unchanged.
		if (data == null)
			return;
		Device tmp = (Device) data;
		// A copy with different states always replaces the device and redraws. An identical copy
		// is applied only the first time, guarded by retried.
		if (Device.hasDifferentStates(device, tmp)) {
			device = tmp;
			updateViews();
		} else if (!retried) {
			device = tmp;
			updateViews();
			retried = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}


	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		Bundle bundle = this.m();
		// Restores the device stored by newInstance; setupViews calls methods on it, so it must be
		// present.
		device = (Device) bundle.getSerializable("device");
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // whiteTheme is set here before setupViews, which reads it for colours and drawables.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View view = inflater.inflate(whiteTheme ? R.layout.white_heat_dialog_valve : R.layout.heat_dialog_valve, container, false);
        setupViews(view);
		return view;
	}

    public final void setupViews(View view) {
        setupLeftButton(view, R.string.back);
        setupRightButton(view, R.string.next);
        ((TextView) view.findViewById(R.id.action)).setText(((TextView) view.findViewById(R.id.action)).getText().toString().toLowerCase());
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        view.findViewById(R.id.controlBoxRight).setOnClickListener(this);

        controlFlipper = (ViewFlipper) view.findViewById(R.id.ventilControll);

        view.findViewById(R.id.sensPlus).setOnClickListener(this);
        view.findViewById(R.id.timePlus).setOnClickListener(this);
        view.findViewById(R.id.sensMinus).setOnClickListener(this);
        view.findViewById(R.id.timeMinus).setOnClickListener(this);
        view.findViewById(R.id.onOffPress).setOnClickListener(this);

		arcPaint = new Paint();
		arcPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3);
		arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteTheme ? 25 : 30}, 0));

		progressPaint = new Paint();
		progressPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);

		tempSeekBar = (CircularSeekBar) view.findViewById(R.id.temp);
		// 64 is the fallback maximum, kept when the device has no requested-temperature channel.
		tempSeekBar.setmMax(64);
		tempSeekBar.setSmallThumb(false);
		tempSeekBar.setStartAngle(50);
		tempSeekBar.setSweepAngle(260);
		tempSeekBar.setArcRotation(90);
		tempSeekBar.setTouchInSide(false);
		tempSeekBar.setmArcPaint(arcPaint);
		tempSeekBar.setmProgressPaint(progressPaint);
		thumb = tempSeekBar.getmThumb();
		if (thumb instanceof GradientDrawable) {
			GradientDrawable drawable = (GradientDrawable) thumb;
			drawable.setColor(whiteTheme ? z().getColor(R.color.purple) : Color.rgb(245, 134, 60));
		}
		tempSeekBar.setmThumb(thumb);
        if (device.findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue) != null) {
            // A direct device's maximum is twice its top temperature, so 32.0 °C gives 64
            // half-degree steps. A cloud device uses its channel's maxInt as is.
            tempSeekBar.setmMax((int) (device.findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue).maxValue * 2));
            if (device.cloud) {
                tempSeekBar.setmMax(device.findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue).maxInt);
            }
        }
		tempSeekBar.setOnSeekArcChangeListener(new HeatSeekArcListener(this));
    }

	public final void setupLeftButton(View container, int nameId) {
		((TextView)container.findViewById(R.id.controlBoxLeftText)).setText(a(nameId));
		((ImageView)container.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
		container.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
	}

	public final void setupRightButton(View container, int nameId) {
		((TextView) container.findViewById(R.id.controlBoxRightText)).setText(a(nameId));
		((ImageView) container.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
		container.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}

	public final void adjustSensitivity(String type) {
		TextView txt = (TextView) E().findViewById(R.id.sensValue);
        String value = txt.getText().toString();
		int intValue;
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// the sensitivity is still unknown
			return;
		}
		// Sensitivity stays between 0 and 3 in steps of one and is read from the label that
		// updateViews fills. A label holding the unknown text does not parse, so nothing is sent.
		if (intValue == 3 && type.equalsIgnoreCase("plus") || intValue == 0 && type.equalsIgnoreCase("minus")) {
			return;
		}
		// The label is not changed here; it shows the new value only after updateViews runs on a
		// later load.
		intValue = type.equalsIgnoreCase("plus") ? intValue + 1 : intValue - 1;
		DeviceChannel channel = device.findActionByKey(DeviceChannel.ChannelAction.openWindowSensitivity);
		if (device.cloud) {
			// Both paths pass no response listeners, unlike the dial.
			Device.sendCloudCommand(device, new DeviceChannel[]{channel}, new Object[] { intValue }, null, null);
		} else
            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{channel}, intValue);
	}

    /**
     * Returns selected as a percentage of maxInt minus minInt, so 2 on a 0-to-4 range gives 50.0.
     * A null channel returns selected unchanged, and a zero range gives infinity or NaN.
     */
    public double percentOfRange(double selected, DeviceChannel channel) {
        if (channel == null)
            return selected;
        double range = channel.maxInt - channel.minInt;
        return (selected / range) * 100;
    }

    public final void adjustOffTime(String type) {
		TextView txt = (TextView) E().findViewById(R.id.sensTime);
        String value = txt.getText().toString();
		int intValue;
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// the off time is still unknown
			return;
		}
		// Off time moves in steps of 10 between 0 and 60, so 50 plus gives 60 and a further plus
		// is ignored.
		if (intValue == 60 && type.equalsIgnoreCase("plus") || intValue == 0 && type.equalsIgnoreCase("minus")) {
			return;
		}
		intValue = type.equalsIgnoreCase("plus") ? intValue + 10 : intValue - 10;
		DeviceChannel channel = device.findActionByKey(DeviceChannel.ChannelAction.openWindowOffTime);
        // Sent the same way as sensitivity, without response listeners.
        if (device.cloud) {
            Device.sendCloudCommand(device, new DeviceChannel[]{channel}, new Object[] { intValue }, null, null);
        } else
        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{channel}, intValue);
    }

}
