/*
 * Fills a RecyclerView with the rows of one screen: first every Scene in the devices list, then
 * every Device in the rooms list. A position below devices.size() is therefore a scene, and any
 * other position indexes rooms after that size is subtracted. getItemViewType sorts each position
 * into a numbered view type from the device's cloud type, and onCreateViewHolder inflates a light-
 * or dark-themed layout for that number. onBindViewHolder then fills the matching layout from the
 * device's state parameters and channel actions, using the icon, mode and timer helpers further
 * down. The theme flag read once in the constructor and the thumbDrawable field are shared by all
 * rows, and ItemViewHolder forwards clicks, long clicks and raw touches to the ViewListener,
 * filtered by canClick and isTouchBlocked.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBarSmall;
import app.callback.ViewListener;
import app.callback.Startable;
import app.database.SceneTable;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.device.Scene;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The two lists are read directly by position arithmetic in getItemCount, getItemViewType,
 * onBindViewHolder and the holder's canClick and isTouchBlocked, so all of them must see the same
 * lists. If either list changes without the adapter being notified, these methods can disagree
 * about which object a position refers to.
 */
public class RoomDetailAdapter extends RecyclerView.Adapter<RoomDetailAdapter.ItemViewHolder> {
    /**
     * Device rows, shown after all scenes and indexed by position minus devices.size(). The
     * constructor replaces this empty list with the caller's list by reference, so the adapter
     * reads whatever the caller's list holds.
     */
    public List<Device> rooms = new ArrayList<>();
    /**
     * Scene rows, shown first. onBindViewHolder uses only each entry's id and loads the displayed
     * scene from SceneTable.
     */
    public List<Scene> devices = new ArrayList<>();
    /**
     * Built from the constructor's context and used by onCreateViewHolder to inflate every row
     * layout.
     */
    public LayoutInflater inflater;
    public ViewListener itemListener;
    /**
     * Used during binding to resolve color resources; the constructor also uses it to read the
     * theme preference.
     */
    public Context context;
    /**
     * View type numbers returned by getItemViewType. onCreateViewHolder switches on the literal
     * values 0 to 6, not on these fields, so changing a value here without changing that switch
     * would inflate a layout the binding code does not expect. The fields are static but not
     * final.
     */
    public static int viewTypeDefault = 0;
    public static int viewTypeRgb = 1;
    public static int viewTypeHeatCollArea = 2;
    public static int viewTypeThermoValve = 3;
    public static int viewTypeHeatReal = 4;
    public static int viewTypeHeatTwoTemp = 5;
    public static int viewTypeBool = 6;
    /**
     * Optional. When set, onBindViewHolder calls start when the last position binds and stop when
     * position 0 binds.
     */
    public Startable pagingListener;
    /**
     * Read once in the constructor from the preference named by R.string.enableWhite. It selects
     * every layout, drawable and color pair in this adapter; holders inflated before a
     * reassignment keep the layouts of the old value.
     */
    public boolean whiteTheme = false;
    /**
     * Scratch holder for a seek bar's thumb between getmThumb and setmThumb within one bind. Each
     * thermostat or dimmer bind overwrites it, so it carries no meaning from one row to the next.
     */
    public Drawable thumbDrawable;

    /**
     * The theme is fixed here, before any holder exists. Both lists are stored as given, with no
     * copy.
     */
    public RoomDetailAdapter(Context context, List<Device> rooms, List<Scene> devices) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.rooms = rooms;
        this.devices = devices;
        whiteTheme = Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWhite));
    }

    // allows clicks events to be caught
    public void setItemListener(ViewListener itemListener) {
        // Every holder handler checks this for null first, so without a listener all clicks, long
        // clicks and touches are ignored.
        this.itemListener = itemListener;
    }

    // thumb colour for a white balance level, roughly one entry per 8 steps
    public int getColorForLevel(int level){
        // Only a placeholder: the last index accepts any level that reaches it, so the loop always
        // assigns a table entry before breaking and 0 is never returned with this non-empty table.
        int rgb = 0;

        // Order matters, because the index found by the loop selects the entry; inserting an entry
        // shifts the band of every later level.
        int[] colors =  new int[]{-1473228, -1275082, -1208521, -1075910, -942788, -744641,
                -742847, -1003454, -1263805, -1524156, -1653946, -1914554,
                -1913270, -1781682, -1650351, -1453226, -1387431, -1190048,
                -1386383, -2240386, -858465, -924000, -791629, -659255,
                -461610, -329756, -131852, -66059, -1, -1};

        for (int i = 0; i < colors.length; i++){

            if (i == 0)
            {
                // Only the upper bound is tested for index 0, so negative levels also land here,
                // and so does level 8 before index 1 is ever checked.
                if (level < 9)
                {
                    rgb = colors[i];
                    break;
                }
            }
            else
            if (i < colors.length - 1 && level >= 8 * (i) && level <= 8 * (i + 1))
            {
                rgb = colors[i];
                break;
            }

            // True only at the last index, and reached there only when no earlier range matched.
            // For every earlier index this test is false and the loop goes on.
            if (i >= colors.length - 1)
            {
                rgb = colors[i];
                break;
            }
        }
        return rgb;
    }


    /**
     * Passing null turns off the start and stop calls made while binding.
     */
    public void setPagingListener(Startable pagingListener) {
        this.pagingListener = pagingListener;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // With a single row, position 0 is also the last position, and the if/else order makes
        // start win over stop. With no scenes and two devices, binding position 1 starts the
        // listener and binding position 0 stops it.
        if (position == getItemCount() - 1 && pagingListener != null) {
            pagingListener.start();
        } else if (position == 0 && pagingListener != null) {
            pagingListener.stop();
        }
        if (position < devices.size()) {
            if (devices.size() > 0) {
                // Only the id of the list entry is used; the label and icon come from the row that
                // SceneTable.findByServerId returns for that id.
                Scene scene = SceneTable.findByServerId(devices.get(position).id);
                // Scenes use the same layout as default-type device rows (view type 6 and the
                // default inflate the same pair). A recycled device row may have left the timer,
                // automatic, low-battery or value views visible, so they are hidden here.
                holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                holder.valueText.setVisibility(View.GONE);
                holder.valueText2.setVisibility(View.GONE);
                holder.nameText.setText(scene.label);
                // Scene rows always use the entry at index 2 of the icon array returned by
                // ResourceMapper.getSceneIcons.
                holder.icon.setImageResource(ResourceMapper.getSceneIcons(scene.icon, false)[2]);
            }
        } else  {
            // Positions are offset by the scene count: with 3 scenes, position 5 binds
            // rooms.get(2).
            final Device room = rooms.get(position - devices.size());
            holder.nameText.setText(room.label);

            // getItemViewType calls Device.detectCloudType too, so a row reaching a case here was
            // inflated from the layout chosen for that same type.
            switch (Device.detectCloudType(room)) {

                // Thermostat row. A dotted, non-interactive arc shows the correction value, and
                // the center shows the temperature with one decimal digit. A row of six icons
                // shows heating or cooling activity, one of four mode icons shows the control
                // setting, and the thumb color follows the thermostat mode.
                case heatCollArea:
                    // The 'on' parameter decides whether the progress line is dotted or solid.
                    // When 'on' is absent, the 'power' parameter is used instead and also supplies
                    // mode, which stays 0 whenever 'on' exists.
                    DeviceParameter on = room.findStateByKey(DeviceParameter.ParamType.on);
                    int mode = 0;
                    // Background arc paint with a dash pattern of 3 pixels drawn and 27 skipped, a
                    // period of 30 pixels. The progress paint gets the same pattern when the
                    // thermostat is off.
                    Paint arc = new Paint();
                    arc.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    arc.setAntiAlias(true);
                    arc.setStyle(Paint.Style.STROKE);
                    arc.setStrokeWidth(3);
                    arc.setPathEffect(new android.graphics.DashPathEffect(new float[]{3, 27}, 0));

                    // The progress paint starts solid. It becomes dotted when 'on' is false or,
                    // without 'on', when power is 0.
                    Paint ungles = new Paint();
                    ungles.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    ungles.setAntiAlias(true);
                    ungles.setStyle(Paint.Style.STROKE);
                    ungles.setStrokeWidth(3);
                    if(on != null) {
                        if (!on.flag) {
                            ungles.setPathEffect(new android.graphics.DashPathEffect(new float[]{3, 27}, 0));
                        }
                    }else{
                        // on is reassigned to the power parameter here, so the heating and cooling
                        // checks below compare on.intValue with 1 and 2 for whichever parameter
                        // was found. Example: power 2 gives mode 2 and a solid line, and a cloud
                        // device with chstate 1 then shows the cooling icons.
                        on = room.findStateByKey(DeviceParameter.ParamType.power);
                        if(on != null){
                            mode = on.intValue;
                            if(mode == 0) {
                                ungles.setPathEffect(new android.graphics.DashPathEffect(new float[]{3, 27}, 0));
                            }
                        }
                    }

                    // Fixed geometry for the small arc: it starts at 55 degrees, sweeps 245 and is
                    // rotated by 90. Touch is off, so the arc only displays. Max 20 with a
                    // progress of 15 is what shows when no correction parameter exists.
                    CircularSeekBarSmall temp = holder.itemView.findViewById(R.id.heatCollArea);
                    temp.setStartAngle(55);
                    temp.setSweepAngle(245);
                    temp.setArcRotation(90);
                    temp.setTouchInSide(false);
                    temp.setmArcPaint(arc);
                    temp.setmProgressPaint(ungles);
                    temp.setmMax(20);
                    temp.setProgress(15);
                    temp.setTouchEnable(false);
                    temp.setShowTempMode(true);
                    // The current thumb is fetched so that its color can be set from colorM before
                    // it is handed back with setmThumb after the temperature block.
                    thumbDrawable = temp.getmThumb();
                    holder.icon.setVisibility(View.GONE);

                    // Temperature, mode and control are all required for the temperature display;
                    // heating, cooling and chstate only change which icons are shown.
                    DeviceParameter correction = room.findStateByKey(DeviceParameter.ParamType.correction);
                    DeviceParameter temperature = room.findStateByKey(DeviceParameter.ParamType.temperature);
                    DeviceParameter mode_thermo = room.findStateByKey(DeviceParameter.ParamType.mode);
                    DeviceParameter heating = room.findStateByKey(DeviceParameter.ParamType.heating);
                    DeviceParameter cooling = room.findStateByKey(DeviceParameter.ParamType.cooling);
                    DeviceParameter control = room.findStateByKey(DeviceParameter.ParamType.controll);
                    DeviceParameter chstate = room.findStateByKey(DeviceParameter.ParamType.chstate);

                    holder.nameText.setText(room.label);

                    // Maps the correction onto the 0..20 arc as 10 + 2 * correction, truncated
                    // toward zero: 0 gives 10, 2.5 gives 15, -5 gives 0, 5 gives 20 and -1.3 gives
                    // 7. For cloud devices the raw value first goes through
                    // CommonUtils.toSignedShort and is then divided by 100.
                    if (correction != null) {
                        double corr = correction.doubleValue;
                        if (room.cloud)
                            corr  = CommonUtils.toSignedShort((int) corr) / 100.0;
                        int progress = (int) (10 + corr * 2);
                        temp.setProgress(progress);

                    }

                    // Thumb color. It stays 0, the fully transparent color int, when a required
                    // parameter is missing.
                    int colorM = 0;
                    // Missing-data path: hides the number, degree sign, decimal digit and
                    // heating/cooling row and shows R.drawable.topeni_vykricnik. Unlike the other
                    // temperature cases this path does not return, so the thumb update and the
                    // logging step below still run.
                    if(temperature == null || mode_thermo == null || control == null){
                        holder.valueText.setText(TextFormatter.formatTemperature("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.GONE);
                        holder.degreeText.setVisibility(View.GONE);
                        holder.decimalText.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                    }else {
                        // The temperature action's divisor scales the raw reading. A missing
                        // action, or a divisor of zero or below, leaves the value unscaled.
                        DeviceChannel tempAction = room.findActionByKey(DeviceChannel.ChannelAction.temperature);
                        double divisor = 1.0;
                        if (tempAction != null && tempAction.divisor > 0)
                            divisor = tempAction.divisor;
                        // Integer part by truncation toward zero: 215 with divisor 10 shows "21",
                        // and -35 with divisor 10 shows "-3".
                        holder.valueText.setText(String.valueOf((int) (temperature.doubleValue / divisor)));
                        // First decimal digit: the value in tenths minus the integer part times
                        // ten, then times ten, with the sign dropped; the loop divides by ten
                        // until one digit is left. Example 21.5: 215 - 210 = 5, times 10 is 50,
                        // and the loop gives 5. For -3.5: -35 - (-30) = -5, times 10 is -50, the
                        // absolute value is 50, and the loop gives 5.
                        int decimal = Math.abs((int) (((temperature.doubleValue / divisor) * 10) - ((int) (temperature.doubleValue / divisor) * 10)) * 10);
                        while (decimal > 9){
                            decimal /=10;
                        }
                        // The decimal separator is a literal comma; it does not come from the
                        // locale.
                        holder.decimalText.setText(","+decimal);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.degreeText.setVisibility(View.VISIBLE);
                        holder.decimalText.setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        // Resets all six activity icons to their off images; the checks below may
                        // switch them to the heating or cooling set.
                        setHeatingCoolingIcons(holder.itemView, true, false);

                        // Non-cloud devices show heating when the heating flag is set and
                        // on.intValue is 1, and cooling when the cooling flag is set and it is 2.
                        // Both checks need the device to be non-cloud.
                        if(heating != null && !room.cloud && heating.flag && on != null && on.intValue == 1) {
                            setHeatingCoolingIcons(holder.itemView, true, true);
                            holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        }
                        if(cooling != null && !room.cloud && cooling.flag && on != null && on.intValue == 2) {
                            setHeatingCoolingIcons(holder.itemView, false, true);
                            holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                        }

                        // Cloud devices use chstate instead: chstate 1 with mode 1 shows heating,
                        // and with mode 2 cooling. mode is non-zero only when it came from the
                        // power parameter.
                        if(chstate != null && room.cloud) {
                            if(chstate.intValue == 1 && mode == 1) {
                                setHeatingCoolingIcons(holder.itemView, true, true);
                                holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                            }
                            if(chstate.intValue == 1 && mode ==2) {
                                setHeatingCoolingIcons(holder.itemView, false, true);
                                holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.VISIBLE);
                            }
                        }

                        // Thumb color for thermostat modes 1 to 4, each with a light-theme and a
                        // dark-theme variant. Any other value gives opaque black.
                        switch (mode_thermo.intValue) {
                            case 1: colorM = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                                break;
                            case 2: colorM = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                                break;
                            case 3: colorM = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                                break;
                            case 4: colorM = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                                break;
                            default: colorM = Color.rgb(0, 0, 0);
                                break;
                        }
                        // All four mode icons are hidden before one is shown, so a recycled row
                        // never keeps the icon of its earlier device.
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.mode1).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.mode2).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.mode3).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.mode4).setVisibility(View.GONE);
                        // control.intValue picks which mode icon is shown, and any value outside
                        // 1..4 hides the whole icons layout. Each call animates the icon unless
                        // mode is 0, and uses heating images only when mode is 1.
                        switch (control.intValue){
                            case 1:
                                holder.itemView.findViewById(R.id.mode1).setVisibility(View.VISIBLE);
                                setModeIcon(holder.itemView, R.id.mode1, mode == 0, mode == 1);
                                break;
                            case 2:
                                holder.itemView.findViewById(R.id.mode2).setVisibility(View.VISIBLE);
                                setModeIcon(holder.itemView, R.id.mode2, mode == 0, mode == 1);
                                break;
                            case 3:
                                holder.itemView.findViewById(R.id.mode3).setVisibility(View.VISIBLE);
                                setModeIcon(holder.itemView, R.id.mode3, mode == 0, mode == 1);
                                break;
                            case 4:
                                holder.itemView.findViewById(R.id.mode4).setVisibility(View.VISIBLE);
                                setModeIcon(holder.itemView, R.id.mode4, mode == 0, mode == 1);
                                break;
                            default:
                                holder.itemView.findViewById(R.id.mode1).setVisibility(View.GONE);
                                holder.itemView.findViewById(R.id.mode2).setVisibility(View.GONE);
                                holder.itemView.findViewById(R.id.mode3).setVisibility(View.GONE);
                                holder.itemView.findViewById(R.id.mode4).setVisibility(View.GONE);
                                holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                                break;
                        }
                        // A reading that rounds to exactly 99 or -99, or a value whose text is
                        // "null", swaps the number for R.drawable.topeni_vykricnik. Example: 98.6
                        // rounds to 99 and is hidden, while 98.4 rounds to 98 and stays displayed.
                        if ((int) Math.round(temperature.doubleValue / divisor) == 99 || (int) Math.round(temperature.doubleValue / divisor) == -99 || temperature.value.equalsIgnoreCase("null")) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.valueText.setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.heatingCoolingLayout).setVisibility(View.GONE);
                            holder.degreeText.setVisibility(View.GONE);
                            holder.decimalText.setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        }
                    }
                    // Only a GradientDrawable thumb can be recolored; any other thumb keeps its
                    // color but is still set back on the arc.
                    if(thumbDrawable instanceof GradientDrawable)
                        ((GradientDrawable) thumbDrawable).setColor(colorM);
                    temp.setmThumb(thumbDrawable);

                    // ImageView does not expose the resource id it was given, so isImageResource
                    // checks whether R.drawable.topeni_vykricnik is showing. If it is, a line
                    // listing every state parameter as name and value is built and passed to
                    // Application.notifyUpdate.
                    if (holder.icon.getVisibility() == View.VISIBLE && isImageResource(holder.itemView.getContext(), holder.icon, R.drawable.topeni_vykricnik))
                    {
                        String log = "RoomDetailAdapter.java => VYKRICNIK >";
                        if (room.stateArray != null) {
                            for (DeviceParameter s : room.stateArray) {
                                log = log + " " + s.name + " " + s.value + ",";
                            }

                            // Removes the comma after the last pair, e.g. "... > temperature 215,
                            // mode 1," loses its final comma. With an empty stateArray no pair is
                            // appended, so the final character of the prefix is cut instead.
                            log = log.substring(0, log.length() - 1);
                        }

                        Application.notifyUpdate(null, room, log);
                    }

                    break;

                // Thermostatic valve row: the temperature with one decimal digit, plus six icons
                // whose lit count grows with the valve opening, and error or lock markers on the
                // background.
                case heatThermoVentil:
                    DeviceParameter temperature2 = room.findStateByKey(DeviceParameter.ParamType.temperature);
                    DeviceParameter openValve = room.findStateByKey(DeviceParameter.ParamType.openValve);
                    DeviceParameter error = room.findStateByKey(DeviceParameter.ParamType.error);

                    holder.nameText.setText(room.label);
                    // Temperature and openValve are both required. Without them the row shows
                    // R.drawable.topeni_vykricnik and the method returns, so the valve icons, the
                    // error and lock handling and the container centering are all skipped for this
                    // bind.
                    if ((temperature2 == null ) || openValve == null) {
                        holder.valueText.setText(TextFormatter.formatTemperature("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        return;
                    } else {
                        DeviceChannel tempAction = room.findActionByKey(DeviceChannel.ChannelAction.temperature);
                        double divisor = 1.0;
                        if (tempAction != null && tempAction.divisor > 0)
                            divisor = tempAction.divisor;
                        // Same integer-part and decimal-digit split as the thermostat case; for
                        // ints, >= 10 and > 9 are the same test.
                        holder.valueText.setText(String.valueOf((int) (temperature2.doubleValue / divisor)));
                        int decimal = Math.abs((int) (((temperature2.doubleValue / divisor) * 10) - ((int) (temperature2.doubleValue / divisor) * 10)) * 10);
                        while (decimal >= 10){
                            decimal /=10;
                        }
                        holder.decimalText.setText(","+decimal);
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.thermoValveLayout).setVisibility(View.VISIBLE);
                        // Same sentinel check as the thermostat case. Here it also hides the valve
                        // icon row, but the valve level below is still computed.
                        if ((int) Math.round(temperature2.doubleValue / divisor) == 99 || (int) Math.round(temperature2.doubleValue / divisor) == -99 || temperature2.value.equalsIgnoreCase("null")) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.valueText.setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.thermoValveLayout).setVisibility(View.GONE);
                        }
                    }

                    // Cloud values are halved before use: a cloud value of 200 becomes 100 and
                    // lights all six icons, while a local 50 lights three.
                    double valve = room.cloud ? openValve.doubleValue / 2.0 : openValve.doubleValue;
                    setThermoValveLevel(holder.itemView, valve);

                    // The icons layout, error icon and lock icon are hidden first; only the error
                    // or lock checks below reveal them.
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);

                    // Default clickable background, replaced by the grey one when an error or lock
                    // is shown.
                    holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // An error takes precedence: the lock icon is shown only when the error flag
                    // is false or the error parameter is absent.
                    boolean isError = false;
                    if (error != null) {
                        isError = error.flag;
                        if (error.flag) {
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }
                    }

                    // has lock state?
                    if (room.isLocked() && !isError) {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                    }

                    break;

                // Heating-element row: the temperature with one decimal digit, colored by the 'on'
                // flag, plus a lock marker.
                case heatReal:
                    holder.icon.setVisibility(View.GONE);
                    DeviceParameter isOn = room.findStateByKey(DeviceParameter.ParamType.on);

                    // flag and valid are declared here but are in scope for the whole switch
                    // block. That is why later cases assign them instead of declaring their own,
                    // and each later case sets them before reading them.
                    boolean flag = false;
                    boolean valid = false;
                    if (isOn != null) {
                        flag = isOn.flag;
                        valid = isOn.valid;
                    }

                    DeviceParameter temperature3 = room.findStateByKey(DeviceParameter.ParamType.temperature);
                    holder.nameText.setText(room.label);
                    // Without a temperature the method returns after showing
                    // R.drawable.topeni_vykricnik, so the text colors, the lock marker and the
                    // container centering are not updated for this row.
                    if (temperature3 == null) {
                        holder.valueText.setText(TextFormatter.formatTemperature("0"));
                        holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        return;
                    } else {
                        DeviceChannel tempAction = room.findActionByKey(DeviceChannel.ChannelAction.temperature);
                        double divisor = 1.0;
                        if (tempAction != null && tempAction.divisor > 0)
                            divisor = tempAction.divisor;
                        // Same integer/decimal split as the other temperature cases; for example,
                        // 23.5 shows "23" and ",5".
                        holder.valueText.setText(String.valueOf((int) (temperature3.doubleValue / divisor)));
                        int decimal = Math.abs((int) (((temperature3.doubleValue / divisor) * 10) - ((int) (temperature3.doubleValue / divisor) * 10)) * 10);
                        while (decimal > 9){
                            decimal /=10;
                        }
                        holder.decimalText.setText(","+decimal);
                        holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.degreeText.setVisibility(View.VISIBLE);
                        holder.decimalText.setVisibility(View.VISIBLE);

                        // Same sentinel check as above; it hides all three parts of the number and
                        // shows R.drawable.topeni_vykricnik.
                        if ((int) Math.round(temperature3.doubleValue / divisor) == 99 || (int) Math.round(temperature3.doubleValue / divisor) == -99 || temperature3.value.equalsIgnoreCase("null")) {
                            holder.icon.setImageResource(R.drawable.topeni_vykricnik);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.valueText.setVisibility(View.GONE);
                            holder.degreeText.setVisibility(View.GONE);
                            holder.decimalText.setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.deviceTextTemp).setVisibility(View.GONE);
                        }
                    }

                    // The on state colors all three parts of the number with the highlight color,
                    // and the off state resets them to the plain text color, so a recycled row
                    // cannot keep the wrong color.
                    if (flag) {
                        holder.valueText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.decimalText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                        holder.degreeText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));
                    } else {
                        holder.valueText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.decimalText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        holder.degreeText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    }

                    // The icons layout and lock icon are reset, and the background is set to the
                    // default, before the lock check can replace them.
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);

                    holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // has lock state?
                    if (room.isLocked()) {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                    }

                    break;

                // Two-temperature row: an inlet and an outlet value, each formatted with
                // CommonUtils.decimalFormat and colored by the 'on' flag, plus a lock marker.
                case heatTwoTemp:
                    holder.nameText.setText(room.label);

                    DeviceParameter temperatureIn = room.findStateByKey(DeviceParameter.ParamType.temperatureIn);
                    DeviceParameter temperatureOut = room.findStateByKey(DeviceParameter.ParamType.temperatureOut);
                    DeviceParameter _isOn = room.findStateByKey(DeviceParameter.ParamType.on);
                    // Both degree signs are made visible first, because the sentinel checks below
                    // may have hidden them during an earlier bind of this holder.
                    holder.degreeText.setVisibility(View.VISIBLE);
                    holder.degreeText2.setVisibility(View.VISIBLE);
                    // With either temperature missing, both values show a blank text with
                    // R.drawable.topeni_vykricnik_maly as a left compound drawable. Unlike the
                    // other temperature cases, the method then carries on.
                    if (temperatureIn == null || temperatureOut == null) {
                        holder.valueText.setText(" ");
                        holder.valueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                        holder.valueText2.setText(" ");
                        holder.valueText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                    } else {
                        DeviceChannel twoTempActionIn = room.findActionByKey(DeviceChannel.ChannelAction.temperatureIn);
                        // divisor starts as the temperatureIn action's divisor and is overwritten
                        // by the temperatureOut action's divisor when that one is present and
                        // positive. From then on, including the temperatureIn sentinel check
                        // below, the outlet divisor applies.
                        double divisor = 1.0;
                        if (twoTempActionIn != null && twoTempActionIn.divisor > 0)
                            divisor = twoTempActionIn.divisor;
                        holder.valueText.setText(CommonUtils.decimalFormat.format(temperatureIn.doubleValue / divisor));
                        // Clears any small warning icon left on the text by a previous bind.
                        holder.valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        DeviceChannel twoTempActionOut = room.findActionByKey(DeviceChannel.ChannelAction.temperatureOut);
                        if (twoTempActionOut != null && twoTempActionOut.divisor > 0)
                            divisor = twoTempActionOut.divisor;
                        holder.valueText2.setText(CommonUtils.decimalFormat.format(temperatureOut.doubleValue / divisor));
                        holder.valueText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        // Each value is checked on its own: one that rounds to 99 or -99, or whose
                        // text is "null", is blanked, gets the small icon and loses its degree
                        // sign, while the other value is untouched.
                        if ((int) Math.round(temperatureIn.doubleValue / divisor) == 99 || (int) Math.round(temperatureIn.doubleValue / divisor) == -99 || temperatureIn.value.equalsIgnoreCase("null")) {
                            holder.valueText.setText(" ");
                            holder.valueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                            holder.degreeText.setVisibility(View.GONE);
                        }
                        if ((int) Math.round(temperatureOut.doubleValue / divisor) == 99 || (int) Math.round(temperatureOut.doubleValue / divisor) == -99 || temperatureOut.value.equalsIgnoreCase("null")) {
                            holder.valueText2.setText(" ");
                            holder.valueText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topeni_vykricnik_maly, 0, 0, 0);
                            holder.degreeText2.setVisibility(View.GONE);
                        }
                    }

                    // Base color first; the 'on' flag below may switch to the highlight color.
                    // When the 'on' parameter is absent the base color stays.
                    holder.valueText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.valueText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));

                    holder.degreeText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                    holder.degreeText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));

                    if (_isOn != null) {
                        if (_isOn.flag) {
                            holder.valueText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple :  R.color.b_blue_water));
                            holder.valueText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple : R.color.b_blue_water));

                            holder.degreeText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple :  R.color.b_blue_water));
                            holder.degreeText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.purple :  R.color.b_blue_water));
                        } else {
                            holder.valueText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                            holder.valueText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));

                            holder.degreeText.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                            holder.degreeText2.setTextColor(context.getResources().getColor(whiteTheme ? R.color.w_grey : R.color.white));
                        }
                    }

                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);

                    holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // has lock state?
                    if (room.isLocked()) {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                    }

                    break;

                // Shutter row. The icon comes from the rollUp state, or from rollDown when rollUp
                // is absent. Automatic, lock, delay and invalid overlays are then applied in that
                // order, each later one overriding earlier backgrounds and icons.
                case shutters:
                    // valid starts true and is cleared only in the branch taken when Application's
                    // build check is false. In the other build a missing state never greys out the
                    // row.
                    valid = true;
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueText2.setVisibility(View.GONE);
                    holder.nameText.setText(room.label);

                    DeviceParameter deviceState = room.findStateByKey(DeviceParameter.ParamType.rollUp);
                    if (deviceState == null)
                        deviceState = room.findStateByKey(DeviceParameter.ParamType.rollDown);

                    // The build check on Application chooses between the styleControl icon scheme
                    // below and the room.icon scheme in the else branch.
                    if(Application.isA1AttackBuild()) {
                        if (deviceState != null) {

                            // A missing styleControl is replaced with "vertical" on the Device
                            // object itself, so the value stays set after this bind.
                            if(room.styleControl == null)
                            {
                                room.styleControl = "vertical";
                            }

                            // "vertical" uses shutter icon entries 4 and 5, and every other style
                            // uses 6 and 7; the first entry of each pair is used when the state
                            // flag is set.
                            switch (room.styleControl) {

                                case "vertical":
                                    holder.icon.setImageResource(deviceState.flag ? ResourceMapper.getDeviceIcons(Device.DeviceIcon.shutters)[4] : ResourceMapper.getDeviceIcons(Device.DeviceIcon.shutters)[5]);
                                    break;

                                default:
                                    holder.icon.setImageResource(deviceState.flag ? ResourceMapper.getDeviceIcons(Device.DeviceIcon.shutters)[6] : ResourceMapper.getDeviceIcons(Device.DeviceIcon.shutters)[7]);
                                    break;

                            }
                        }
                    }
                    else {
                        holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[0]);
                        if (deviceState != null) {
                            // With the flag set, index 3 is used when the icon array has more than
                            // three entries and index 1 otherwise; with the flag clear, index 0.
                            // Example: a four-entry array shows entry 3, and a three-entry array
                            // shows entry 1.
                            holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[deviceState.flag ? (ResourceMapper.getDeviceIcons(room.icon).length > 3 ? 3 : 1) : 0]);
                            // A state whose text is "null" counts as invalid, just like a missing
                            // state.
                            if (deviceState.value.equalsIgnoreCase("null"))
                                valid = false;
                        } else {
                            valid = false;
                        }
                    }

                    // All overlay views are hidden before the checks below decide which ones to
                    // show.
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.GONE);

                    // has automation state?
                    if (room.isAutomatic()) {
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    } else {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    // has lock state?
                    if (room.isLocked()) {
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // has delayed state?
                    if (room.isDelayed() && !room.isLocked()) {
                        startTimerAnimation(holder.itemView);
                    }

                    // device is off/disabled
                    if (!valid && !room.isLocked() && !room.isAutomatic()) {
                        holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[2]);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    }

                    break;

                // Dimmer row for the rgb and integer types. A dotted arc with a solid progress
                // line shows the brightness, and the thumb color shows the current color or level.
                // Automatic or lock mode hides the arc.
                case rgb:
                case integer:
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                    // Background arc paint, dotted with the same 3-on, 27-off pattern as the
                    // thermostat arc.
                    Paint small_circle_paint = new Paint();
                    small_circle_paint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    small_circle_paint.setAntiAlias(true);
                    small_circle_paint.setStyle(Paint.Style.STROKE);
                    small_circle_paint.setStrokeWidth(3);
                    small_circle_paint.setPathEffect(new android.graphics.DashPathEffect(new float[]{3, 27}, 0));

                    // Solid progress paint. Both paints switch to an opaque grey below for invalid
                    // devices.
                    Paint small_ungles_paint = new Paint();
                    small_ungles_paint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : context.getResources().getColor(android.R.color.white));
                    small_ungles_paint.setAntiAlias(true);
                    small_ungles_paint.setStyle(Paint.Style.STROKE);
                    small_ungles_paint.setStrokeWidth(3);

                    // Same geometry as the thermostat arc; touch is disabled, so the arc only
                    // displays.
                    CircularSeekBarSmall brightness = holder.itemView.findViewById(R.id.brightnessDevice);
                    brightness.setStartAngle(55);
                    brightness.setSweepAngle(245);
                    brightness.setArcRotation(90);
                    brightness.setTouchInSide(false);
                    brightness.setmArcPaint(small_circle_paint);
                    brightness.setmProgressPaint(small_ungles_paint);
                    brightness.setTouchEnable(false);
                    brightness.setVisibility(View.VISIBLE);

                    // Three thumb variants. rgb uses max 255 and colors the thumb from the red,
                    // green and blue parameters when all three exist. white uses max 255 and
                    // colors the thumb through getColorForLevel. Anything else uses max 100 and a
                    // fixed purple or white thumb.
                    if(Device.detectCloudType(room).equals(Device.DeviceType.rgb)) {
                        brightness.setmMax(255);
                        thumbDrawable = brightness.getmThumb();
                        if(thumbDrawable instanceof GradientDrawable) {
                            if (room.findStateByKey(DeviceParameter.ParamType.red) != null && room.findStateByKey(DeviceParameter.ParamType.green) != null && room.findStateByKey(DeviceParameter.ParamType.blue) != null) {
                                ((GradientDrawable) thumbDrawable).setColor(Color.rgb(room.findStateByKey(DeviceParameter.ParamType.red).intValue, room.findStateByKey(DeviceParameter.ParamType.green).intValue, room.findStateByKey(DeviceParameter.ParamType.blue).intValue));
                            }
                        }
                        brightness.setmThumb(thumbDrawable);
                    }else if(Device.getDeviceType(room).equals(Device.DeviceType.white)){
                        brightness.setmMax(255);
                        thumbDrawable = brightness.getmThumb();
                        if(!room.findStateByKey(DeviceParameter.ParamType.whiteBalance).value.equals("null") && thumbDrawable instanceof GradientDrawable)
                            ((GradientDrawable) thumbDrawable).setColor(getColorForLevel(255 - Integer.parseInt(room.findStateByKey(DeviceParameter.ParamType.whiteBalance).value)));
                        brightness.setmThumb(thumbDrawable);
                    }else {
                        brightness.setmMax(100);
                        thumbDrawable = brightness.getmThumb();
                        if(thumbDrawable instanceof GradientDrawable)
                            ((GradientDrawable) thumbDrawable).setColor(whiteTheme ? context.getResources().getColor(R.color.purple) : Color.WHITE);
                        brightness.setmThumb(thumbDrawable);
                    }

                    // A new SmallSeekBarListener is attached on every bind, replacing the one set
                    // for the holder's previous device.
                    SmallSeekBarListener brightnessListener = new SmallSeekBarListener(this, brightness, room);
                    brightness.setOnSeekArcChangeListener(brightnessListener);

                    // Without a brightness parameter the progress is 0.
                    DeviceParameter brightnessState = room.findStateByKey(DeviceParameter.ParamType.brightness);
                    if(brightnessState == null){
                        brightness.setProgress(0);
                    }else{
                        brightness.setProgress(brightnessState.intValue);
                    }
                    DeviceChannel brightnessAction = room.findActionByKey(DeviceChannel.ChannelAction.brightness);

                    int[] icons = ResourceMapper.getDeviceIcons(room.icon);
                    ImageView image = holder.itemView.findViewById(R.id.roomItemImage);

                    // When the brightness state or the brightness action is missing, the name view
                    // shows "0" and roomItemImage gets icon entry 0. The method then returns
                    // before the label, overlays and container centering are set.
                    if(brightnessState == null || brightnessAction == null){
                        holder.nameText.setText("0");
                        image.setImageResource(icons[0]);
                        return;
                    }else {
                        if (Device.detectCloudType(room) != Device.DeviceType.rgb) {
                            holder.nameText.setText(room.label);
                        } else {
                            holder.nameText.setText(room.label);
                        }
                        // flag and valid come from the brightness parameter here; the flag picks
                        // icon entry 1 when set and entry 0 otherwise.
                        flag = brightnessState.flag;
                        valid = brightnessState.valid;
                        holder.icon.setImageResource(flag ? ResourceMapper.getDeviceIcons(room.icon)[1] : ResourceMapper.getDeviceIcons(room.icon)[0]);

                        holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        // The dimmer row has a transparent background by default; only automatic
                        // or lock mode gives it the grey one.
                        holder.circleBackground.setBackgroundResource(android.R.color.transparent);
                        brightness.setVisibility(View.VISIBLE);

                        // An invalid device that is neither locked nor automatic gets icon entry
                        // 2, and both paints turn grey rgb(109, 110, 113) and are passed to the
                        // seek bar again.
                        if (!valid && !room.isLocked() && !room.isAutomatic()) {
                            holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[2]);
                            small_circle_paint.setColor(Color.rgb(109, 110, 113));
                            small_ungles_paint.setColor(Color.rgb(109, 110, 113));
                            brightness.setmArcPaint(small_circle_paint);
                            brightness.setmProgressPaint(small_ungles_paint);
                        }

                        if (room.isDelayed() && !room.isLocked()) {
                            startTimerAnimation(holder.itemView);
                        }

                        // Automatic mode hides the arc and shows the automatic icon on a grey
                        // background. A lock, checked next, replaces the automatic icon with the
                        // lock icon and also hides the arc.
                        if (room.isAutomatic()) {
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                            brightness.setVisibility(View.GONE);
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }

                        if (room.isLocked()) {
                            holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);

                            brightness.setVisibility(View.GONE);
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        }
                    }

                    break;

                // Gate row. Door state 1 to 4 picks one of four icons, and any other value picks a
                // question-mark icon. The sensor and tamper states may then change the icon or add
                // the error marker.
                case gate:
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueText2.setVisibility(View.GONE);
                    holder.nameText.setText(room.label);

                    DeviceParameter doorState = room.findStateByKey(DeviceParameter.ParamType.doors);
                    DeviceParameter sensorState = room.findStateByKey(DeviceParameter.ParamType.sensor);
                    DeviceParameter tamperState = room.findStateByKey(DeviceParameter.ParamType.tamper);
                    room.findStateByKey(DeviceParameter.ParamType.validitySensors);

                    // Without a door state the icon is not set here, so the icon view keeps its
                    // image from the holder's previous bind unless the sensor check below replaces
                    // it.
                    if (doorState != null) {
                        switch (doorState.intValue) {
                            case 1:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_otevreno_on : R.drawable.lomax_otevreno_on);
                                break;
                            case 2:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_otevreno_on : R.drawable.lomax_skoro_otevreno_on);
                                break;
                            case 3:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_skoro_zavreno_on : R.drawable.lomax_skoro_zavreno_on);
                                break;
                            case 4:
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                                break;
                            default:
                                holder.icon.setImageResource((whiteTheme ? R.drawable.w_otaznik : R.drawable.otaznik));
                        }

                        if (doorState.value.equals("null"))
                            valid = false;
                    }

                    holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);

                    // Default background; the sensor and tamper checks below can replace it with
                    // the grey one.
                    holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);

                    // When the sensor disagrees with the door state, the icon changes. Sensor
                    // "opened" with door state 4 shows R.drawable.lomax_zavreno_chyba, and sensor
                    // "closed" with door state 1 to 3 shows the door-state-4 icon. A missing
                    // sensor parameter shows the error icon on the grey background instead.
                    if (sensorState != null) {
                        if(doorState != null) {
                            if (sensorState.value.equals("opened") && doorState.intValue == 4)
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_chyba : R.drawable.lomax_zavreno_chyba);
                            if (sensorState.value.equals("closed") && doorState.intValue > 0 && doorState.intValue < 4)
                                holder.icon.setImageResource(whiteTheme ? R.drawable.w_lomax_zavreno_on : R.drawable.lomax_zavreno_on);
                        }
                    } else {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                    }
                    // A tamper value of "opened" also shows the error icon. It never hides an
                    // error icon already shown by the sensor check.
                    if (tamperState != null) {
                        if (tamperState.value.equals("opened")) {
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                // Plain on/off row: icon entry 1 or 0 from the 'on' flag, followed by automatic,
                // lock, delay and invalid overlays as for shutters.
                case bool:
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueText2.setVisibility(View.GONE);

                    DeviceParameter deviceState2 = room.findStateByKey(DeviceParameter.ParamType.on);

                    // Both flags start false, so a missing 'on' state leaves the row invalid.
                    flag = false;
                    valid = false;

                    if (deviceState2 != null) {
                        flag = deviceState2.flag;
                        valid = deviceState2.valid;
                        if (deviceState2.value.equalsIgnoreCase("null"))
                            valid = false;
                    }

                    holder.nameText.setText(room.label);

                    holder.icon.setImageResource(flag ? ResourceMapper.getDeviceIcons(room.icon)[1] : ResourceMapper.getDeviceIcons(room.icon)[0]);

                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // has automation state?
                    if (room.isAutomatic()) {
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.VISIBLE);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    } else {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    // has lock state?
                    if (room.isLocked()) {
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);

                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // has delayed state?
                    if (room.isDelayed() && !room.isLocked()) {
                        startTimerAnimation(holder.itemView);
                    }

                    // device is off/disabled
                    if (!valid) {
                        holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[2]);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    }

                    break;

                // Detector row: the icon comes from the detect flag, followed by battery, disarm,
                // tamper and alarm overlays in that order.
                case detector:
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueText2.setVisibility(View.GONE);

                    DeviceParameter detectState = room.findStateByKey(DeviceParameter.ParamType.detect);
                    DeviceParameter tamper = room.findStateByKey(DeviceParameter.ParamType.tamper);
                    DeviceParameter lowBattery = room.findStateByKey(DeviceParameter.ParamType.battery);
                    DeviceParameter disarm = room.findStateByKey(DeviceParameter.ParamType.disarm);

                    flag = false;
                    // valid defaults to true, so a detector without a detect parameter keeps the
                    // normal background and icon entry 0.
                    valid = true;

                    if (detectState != null) {
                        flag = detectState.flag;
                        valid = detectState.valid;
                    }

                    holder.nameText.setText(room.label);

                    holder.icon.setImageResource(flag ? ResourceMapper.getDeviceIcons(room.icon)[1] : ResourceMapper.getDeviceIcons(room.icon)[0]);

                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.GONE);

                    // device is off/disabled
                    if (!valid) {
                        holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[2]);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda : R.drawable.prvky_kolecko_seda);
                    }else {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    // The low-battery icon is shown when the battery parameter is missing or its
                    // flag is false; only a true flag keeps it hidden.
                    holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.GONE);
                    if(lowBattery != null) {
                        if (!lowBattery.flag)
                            holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.VISIBLE);
                    }else {
                        holder.itemView.findViewById(R.id.lowBattery).setVisibility(View.VISIBLE);
                    }

                    // A false disarm flag shows the closed lock icon and a true one the open lock
                    // icon, both on the grey background. Without a disarm parameter no lock icon
                    // appears.
                    if(disarm != null) {
                        if (!disarm.flag) {
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_kruh : R.drawable.ikona_zamek_kruh);
                        }else {
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
                            ((ImageView) holder.itemView.findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_ruzne_ikona_zamek_odemknuto_kruh : R.drawable.ikona_zamek_odemknuto_kruh);
                        }
                    }

                    // A tamper value of "opened" replaces the lock icon with the error icon.
                    if(tamper != null) {
                        if (tamper.value.equals("opened")) {
                            holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                            holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                            holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.VISIBLE);
                            holder.itemView.findViewById(R.id.errorIcon).setVisibility(View.VISIBLE);
                        }
                    }

                    // An active alarm is checked last and wins: it hides the icons layout, timer
                    // and markers and sets the red background, whatever the earlier checks chose.
                    DeviceParameter alarm = room.findStateByKey(DeviceParameter.ParamType.alarm);
                    if(alarm != null && alarm.flag){
                        holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.iconsLayout).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.automatIcon).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.lockIcon).setVisibility(View.GONE);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_cervena : R.drawable.prvky_kolecko_cervena);
                    }

                    break;

                // Fallback for every other cloud type, including white, which has its own view
                // type but no case here. It shows icon entry 0, with background and marker views
                // for the automatic, lock and delay states.
                default:
                    holder.itemView.findViewById(R.id.timer).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.automat).setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueText2.setVisibility(View.GONE);
                    holder.nameText.setText(room.label);
                    holder.icon.setImageResource(ResourceMapper.getDeviceIcons(room.icon)[0]);

                    // Automatic mode shows the automat view, not the automatIcon used by the other
                    // cases, on a grey clickable background.
                    if (room.isAutomatic()) {
                        holder.itemView.findViewById(R.id.automat).setVisibility(View.VISIBLE);
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_svseda_proklik : R.drawable.prvky_kolecko_seda_proklik);
                    } else {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_prvky_kolecko_proklik : R.drawable.prvky_kolecko_proklik);
                    }

                    if (room.isLocked()) {
                        holder.circleBackground.setBackgroundResource(whiteTheme ? R.drawable.w_ruzne_kruh_sedy_ikona_samostatny : R.drawable.kruh_sedy_ikona_samostatny);
                    }

                    // A delay shows the timer view without starting its animation, unlike the
                    // cases that call startTimerAnimation.
                    if (room.isDelayed() && !room.isLocked()) {
                        holder.itemView.findViewById(R.id.timer).setVisibility(View.VISIBLE);
                    }

                    break;
            }
            // Runs for each device row whose case reaches its break; scene rows, and device rows
            // that returned early, skip it.
            holder.container.setHorizontalGravity(Gravity.CENTER);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size() + devices.size();
    }


    /**
     * Truncates the level to an int, resets all six icons to the off image, then lights a count
     * that grows with the level: 0..4 none, 5..21 one, 22..37 two, 38..53 three, 54..69 four,
     * 70..85 five, 86..100 all six. Values below 0 or above 100 light none, and 4.9 truncates to
     * 4, so it lights none as well.
     */
    public final void setThermoValveLevel(View layout, double level) {
        int mode = (int) level;
        ImageView icon1 = layout.findViewById(R.id.one);
        ImageView icon2 = layout.findViewById(R.id.two);
        ImageView icon3 = layout.findViewById(R.id.three);
        ImageView icon4 = layout.findViewById(R.id.four);
        ImageView icon5 = layout.findViewById(R.id.five);
        ImageView icon6 = layout.findViewById(R.id.six);

        // The reset comes first so that a recycled row never keeps icons lit by a larger earlier
        // level.
        icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        icon6.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);

        // Each band relights every lower icon as well, so the lit icons always form a run starting
        // at the first one.
        if (mode > 4 && mode <= 21) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (mode > 21 && mode <= 37) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (mode > 37 && mode <= 53) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (mode > 53 && mode <= 69) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (mode > 69 && mode <= 85) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        } else if (mode > 85 && mode <= 100) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
            icon6.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        }
    }

    /**
     * Sets all six icons at once: the off images when isOn is false, whatever isHeating says;
     * otherwise the heating set in order topi1 to topi6, or the cooling set in reverse order
     * chladi6 to chladi1. The thermostat case calls it once with isOn false as a reset, then again
     * when a heating or cooling condition holds.
     */
    public final void setHeatingCoolingIcons(View layout, boolean isHeating, boolean isOn) {
        ImageView icon1 = layout.findViewById(R.id.one);
        ImageView icon2 = layout.findViewById(R.id.two);
        ImageView icon3 = layout.findViewById(R.id.three);
        ImageView icon4 = layout.findViewById(R.id.four);
        ImageView icon5 = layout.findViewById(R.id.five);
        ImageView icon6 = layout.findViewById(R.id.six);

        if(!isOn){
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
            icon6.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi_topi_off : R.drawable.chladi_topi_off);
        }else
        if (isHeating) {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_topi1 : R.drawable.topi1);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_topi2 : R.drawable.topi2);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_topi3 : R.drawable.topi3);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_topi4 : R.drawable.topi4);
            icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_topi5 : R.drawable.topi5);
            icon6.setImageResource(whiteTheme ? R.drawable.w_termostat_topi6 : R.drawable.topi6);
        } else {
            icon1.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi6 : R.drawable.chladi6);
            icon2.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi5 : R.drawable.chladi5);
            icon3.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi4 : R.drawable.chladi4);
            icon4.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi3 : R.drawable.chladi3);
            icon5.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi2 : R.drawable.chladi2);
            icon6.setImageResource(whiteTheme ? R.drawable.w_termostat_chladi1 : R.drawable.chladi1);
        }
    }

    /**
     * Shows the timer view and starts its drawable, which must implement Animatable or the cast
     * fails. The isRunning check keeps repeated binds of the same row from restarting the
     * animation.
     */
    public final void startTimerAnimation(View row) {

        ImageView animation = row.findViewById(R.id.timer);
        animation.setVisibility(View.VISIBLE);

        if (!((Animatable) animation.getDrawable()).isRunning()) {
            ((Animatable) animation.getDrawable()).start();
        }
    }

    /**
     * Sets the heating or cooling image on one of the four mode icons. It then stops the icon's
     * animation when off is true and starts it otherwise; the drawable must implement Animatable.
     * The default branch comes first in the switch but still covers R.id.mode1 and any id not
     * listed.
     */
    public final void setModeIcon(View view, int id, boolean off, boolean isHeating){
        ImageView icon = view.findViewById(id);
        switch(id){
            default:
                icon.setImageResource(whiteTheme ? (isHeating ? R.drawable.white_mode1_heat : R.drawable.white_mode1_cool): (isHeating ? R.drawable.mode1_heat : R.drawable.mode1_cool));
                break;
            case R.id.mode2:
                icon.setImageResource(whiteTheme ? (isHeating ? R.drawable.white_mode2_heat : R.drawable.white_mode2_cool) : (isHeating ? R.drawable.mode2_heat : R.drawable.mode2_cool));
                break;
            case R.id.mode3:
                icon.setImageResource(whiteTheme ? (isHeating ? R.drawable.white_mode3_heat : R.drawable.white_mode3_cool): (isHeating ? R.drawable.mode3_heat : R.drawable.mode3_cool));
                break;
            case R.id.mode4:
                icon.setImageResource(whiteTheme ? (isHeating ? R.drawable.white_mode4_heat : R.drawable.white_mode4_cool): (isHeating ? R.drawable.mode4_heat : R.drawable.mode4_cool));
                break;
        }
        if(off) {
            if (((Animatable) icon.getDrawable()).isRunning()) {
                ((Animatable) icon.getDrawable()).stop();
            }
        }else {
            if (!((Animatable) icon.getDrawable()).isRunning()) {
                ((Animatable) icon.getDrawable()).start();
            }
        }
    }

    /**
     * Reports whether the view currently shows the given resource by comparing ConstantState
     * objects by identity, which works only when both drawables share one state object. It returns
     * false for a null context, a null view or a view with no drawable.
     */
    @SuppressLint("NewApi")
    public static boolean isImageResource(Context context, ImageView imageView, int resId) {
        if (context == null || imageView == null || imageView.getDrawable() == null)
            return false;

        Drawable.ConstantState imgDrawable = null;
        Drawable.ConstantState otherDrawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            imgDrawable = imageView.getDrawable().getConstantState();
        else
            imgDrawable = imageView.getDrawable().getConstantState();

        // The getDrawable overload that takes a theme needs API 21, hence the SDK check and the
        // NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            otherDrawable = context.getResources().getDrawable(resId, context.getTheme()).getConstantState();
        else
            otherDrawable = context.getResources().getDrawable(resId).getConstantState();

        return imgDrawable == otherDrawable;
    }

    // stores and recycles views as they are scrolled off screen
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public TextView nameText;
        public TextView valueText;
        public TextView valueText2;
        public TextView degreeText;
        public TextView decimalText;
        public TextView degreeText2;
        public TextView decimalText2;
        public ImageView icon;
        public RelativeLayout container;
        public LinearLayout linearContainer;
        public RelativeLayout circleBackground;
        /**
         * Assigned from the constructor argument, the same object RecyclerView.ViewHolder stores
         * under this name.
         */
        public View itemView;

        /**
         * Listeners are attached to the container view, not to the whole row, so only input on
         * that container reaches the handlers.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.relativeLayout);
            linearContainer = itemView.findViewById(R.id.linearLayout);
            circleBackground = itemView.findViewById(R.id.layout);
            icon = itemView.findViewById(R.id.deviceIcon);
            nameText = itemView.findViewById(R.id.deviceItemText);
            valueText = itemView.findViewById(R.id.deviceText);
            valueText2 = itemView.findViewById(R.id.deviceText2);
            degreeText = itemView.findViewById(R.id.deviceTextDegree);
            decimalText = itemView.findViewById(R.id.deviceTextDec);

            degreeText2 = itemView.findViewById(R.id.deviceText2Degree);
            decimalText2 = itemView.findViewById(R.id.deviceText2Dec);

            this.itemView = itemView;
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            container.setOnTouchListener(this);
        }

        // scenes and infrared devices are always clickable, other devices need actions and no lock
        public final boolean canClick(int position){

            if (position < devices.size()) {
                if (devices.size() > 0) {
                    return true;
                }
            } else {
                if (rooms.size() > 0) {
                    Device room = rooms.get(position - devices.size());
                    if(!room.productType.equals("IR")) {
                        return !(room.actions == null || room.actions.length == 0 || room.isLocked());
                    }else{
                        return true;
                    }
                }else {
                    return true;
                }
            }
            return true;
        }

        // in touch mode only arrow devices take clicks, everything else gets raw touch events
        public final boolean isTouchBlocked(int position){
            if(!Application.isA1AttackBuild())
                return false;

            if (position < devices.size()) {
                return true;
            } else {
                if (rooms.size() > 0) {
                    Device room = rooms.get(position - devices.size());
                    if (!room.productType.equals("IR")) {

                        return !(room.actions == null || room.actions.length == 0 || room.isLocked()) && (room.icon == Device.DeviceIcon.arrowUp || room.icon == Device.DeviceIcon.arrowDown || room.icon == Device.DeviceIcon.arrowLeft || room.icon == Device.DeviceIcon.arrowRight);

                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (itemListener != null){
                if(canClick(g()))
                    if(!isTouchBlocked(g()))
                        itemListener.onViewClicked(view, g());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemListener != null) {
                if (canClick(g()))
                    if(!isTouchBlocked(g()))
                        itemListener.onViewLongClicked(view, g());
            }
            // Returning true consumes the long press, so no normal click follows it, even when
            // nothing was forwarded.
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(itemListener != null) {
                if (isTouchBlocked(g()))
                    itemListener.onViewTouched(v, event, g());
            }

            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < devices.size()) {
            return viewTypeBool;
        }else {
            // Same scene-count offset as in onBindViewHolder.
            Device room = rooms.get(position - devices.size());

            switch (Device.detectCloudType(room)) {
                case rgb:
                case integer:
                case white:
                    return viewTypeRgb;

                case heatCollArea:
                    return viewTypeHeatCollArea;

                case heatThermoVentil:
                    return viewTypeThermoValve;

                case heatReal:
                    return viewTypeHeatReal;

                case heatTwoTemp:
                    return viewTypeHeatTwoTemp;

                default:
                    return viewTypeDefault;
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {
            case 1:
                view = inflater.inflate(whiteTheme ?  R.layout.white_room_item_real: R.layout.room_item_real, parent, false);
                break;

            case 2:
                view = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_coll_area : R.layout.room_item_heat_coll_area, parent, false);
                break;

            case 3:
                view = inflater.inflate(whiteTheme ? R.layout.white_room_item_thermo : R.layout.room_item_thermo, parent, false);
                break;

            case 4:
                view = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_real : R.layout.room_item_heat_real, parent, false);
                break;

            case 5:
                view = inflater.inflate(whiteTheme ? R.layout.white_room_item_heat_two_temp : R.layout.room_item_heat_two_temp, parent, false);
                break;

            case 6:
                view = inflater.inflate(!whiteTheme ? R.layout.room_item_bool : R.layout.white_room_item_bool, parent, false);
                break;

            default:
                view = inflater.inflate(!whiteTheme ? R.layout.room_item_bool : R.layout.white_room_item_bool, parent, false);
                break;
        }

        // Each new holder looks up its views and attaches its listeners once here; later binds
        // reuse them.
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }


}
