/*
 * Backs a home-screen widget list by turning loaded devices, scenes, thermostat channels and
 * vacation entries into one row layout each. onDataSetChanged runs a DataLoadThread on this
 * factory and waits for it to finish. rebuildItems flattens the four loaded arrays into the shared
 * items list, which getCount, getViewAt and getItemId all index by position. getCount sets the
 * empty flag that getViewAt then reads to choose between a real row and a single placeholder row.
 * Each row carries a fill-in intent holding its position, so a click can be traced back to its
 * entry in items.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.util.ResourceMapper;
import app.device.ChannelInfo2;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceChannel2;
import app.device.DeviceParameter;
import app.device.DeviceState;
import app.device.LocationItem;
import app.device.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Used for the package name when each row's RemoteViews is built.
     */
    public Context context = null;
    /**
     * Flat row list in the order devices, scenes, thermostats, vacations, as rebuildItems fills
     * it; row positions and item ids both index into it.
     */
    public List<Object> items = new ArrayList<Object>();
    /**
     * Searched in getViewAt to find a room label for a Device row, matching device.deviceId
     * against rowId.
     */
    public List<LocationItem> rooms = new ArrayList<LocationItem>();
    /**
     * Replaced by a fresh RemoteViews on every getViewAt call, so no setting from one row carries
     * into the next.
     */
    public RemoteViews remoteViews;
    public Device[] devices;
    public Scene[] scenes;
    public DeviceChannel2[] thermostats;
    public ChannelInfo2[] vacations;
    /**
     * Written by getCount and read by getViewAt; true means items is empty and only the
     * placeholder row is drawn.
     */
    public boolean empty = false;
    /**
     * Taken from the launching intent; it stays 0 when the intent carries no widget id extra.
     */
    public int appWidgetId;


    public WidgetRemoteViewsFactory(Context context, Intent intent){
        super();
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        // Logged at error level, so the message shows even when the log is filtered to errors.
        Log.e("onDataSetChanged", "true");

        // The thread is handed this factory, so it can reach the public array and list fields.
        DataLoadThread task = new DataLoadThread(this);

        task.start();

        // join blocks this call until loading ends, so the framework asks for counts and rows only
        // after the data is ready; if the wait is interrupted, the method returns without waiting
        // any longer.
        try {
            task.join();
        } catch (InterruptedException e) {
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {

        // With no items, one row is still reported so the placeholder can be shown; for example,
        // size 0 gives count 1 with empty true, and getViewAt(0) then draws "No devices or
        // scenes".
        if (items.size() > 0) {
            empty = false;
            return items.size();
        } else {
            empty = true;
            return 1;
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // The empty flag comes from the latest getCount call, so the position is not checked
        // against items here.
        if(!empty) {

            // Hidden by default and shown again only by branches whose automat or active state is
            // set.
            remoteViews.setViewVisibility(R.id.widgetAutomat, View.INVISIBLE);

            // The four instanceof tests are separate ifs, so an item of none of these types gets
            // only the hidden automat mark and the click intent.
            if(items.get(position) instanceof Device) {

                Device device = (Device) items.get(position);

                // The room label stays hidden unless a room with a matching rowId is found; the
                // first match wins.
                remoteViews.setViewVisibility(R.id.roomName, View.INVISIBLE);

                for (LocationItem room : rooms) {

                    if(device.deviceId == room.rowId){
                        remoteViews.setViewVisibility(R.id.roomName, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.roomName, room.label2);
                        break;
                    }

                }

                remoteViews.setTextViewText(R.id.deviceName, device.label);
                // Element 0 of the icon set is used as the row's static icon.
                remoteViews.setImageViewResource(R.id.deviceIcon, ResourceMapper.getDefaultDeviceIcons(device.icon)[0]);
                remoteViews.setViewVisibility(R.id.clickButton, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);

                // A locked device shows the lock mark; otherwise the mark is hidden but still
                // takes up its space.
                if(device.isLocked()){
                    remoteViews.setViewVisibility(R.id.widgetLocked, View.VISIBLE);
                }else{
                    remoteViews.setViewVisibility(R.id.widgetLocked, View.INVISIBLE);
                }

                // the outdoor reading keeps the indoor divisor when it has none of its own
                double divisor = 1D;

                // ikona podle parametru

                switch (Device.detectCloudType(device)) {

                    case white:
                    case rgb:
                    case integer:
                        DeviceParameter state = device.findStateByKey(DeviceParameter.ParamType.brightness);

                        if(state != null){



                            // Any brightness above 0 counts as on; for example, 0 gives the plain
                            // widget button and 40 gives widget_on.
                            remoteViews.setImageViewResource(R.id.clickButton, state.intValue > 0 ? R.drawable.widget_on : R.drawable.widget);
                        }

                        state = device.findStateByKey(DeviceParameter.ParamType.automat);

                        if(state != null && state.flag){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;

                    // The switch button is removed and the two-value layout shown, with the indoor
                    // reading going to the first field and the outdoor reading to the second.
                    case heatTwoTemp:
                        remoteViews.setViewVisibility(R.id.clickButton, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.VISIBLE);

                        DeviceParameter temperature = device.findStateByKey(DeviceParameter.ParamType.temperatureIn);

                        if(temperature != null){

                            DeviceChannel adapter = device.findActionByKey(DeviceChannel.ChannelAction.temperatureIn);

                            // A divisor of 0 or below is ignored, so the reading is never divided
                            // by zero; for example, a raw 215 with divisor 10 shows as "21.5°".
                            if(adapter != null && adapter.divisor > 0){
                                divisor = adapter.divisor;
                            }

                            remoteViews.setTextViewText(R.id.tempValueOne, temperature.doubleValue / divisor + "\u00b0");

                        }else{
                            // A missing reading is shown as a dash rather than a number.
                            remoteViews.setTextViewText(R.id.tempValueOne, "-");
                        }

                        temperature = device.findStateByKey(DeviceParameter.ParamType.temperatureOut);

                        if(temperature != null){

                            DeviceChannel adapter = device.findActionByKey(DeviceChannel.ChannelAction.temperatureOut);

                            if(adapter != null && adapter.divisor > 0){
                                divisor = adapter.divisor;
                            }

                            remoteViews.setTextViewText(R.id.tempValueTwo, temperature.doubleValue / divisor + "\u00b0");

                        }else{
                            remoteViews.setTextViewText(R.id.tempValueTwo, "-");
                        }

                        break;

                    // The three heating kinds share one single-temperature layout.
                    case heatReal:
                    case heatCollArea:

                    case heatThermoVentil:

                        remoteViews.setViewVisibility(R.id.clickButton, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);

                        temperature = device.findStateByKey(DeviceParameter.ParamType.temperature);

                        if(temperature != null){

                            DeviceChannel adapter = device.findActionByKey(DeviceChannel.ChannelAction.temperature);

                            // The divisor is reset to 1 here, so a value left by another case
                            // never scales this reading.
                            divisor = 1D;

                            if(adapter != null && adapter.divisor > 0){
                                divisor = adapter.divisor;
                            }

                            remoteViews.setTextViewText(R.id.tempValue, temperature.doubleValue / divisor + "\u00b0");

                        }else{
                            remoteViews.setTextViewText(R.id.tempValue, "-");
                        }

                        break;

                    case shutters:

                        // The roll-up state is checked first and the roll-down state used only
                        // when roll-up is missing.
                        state = device.findStateByKey(DeviceParameter.ParamType.rollUp);



                        if(state == null) {
                            state = device.findStateByKey(DeviceParameter.ParamType.rollDown);
                        }

                        if(state != null){

                            int [] resources = ResourceMapper.getDeviceIcons(device.icon);

                            int index = 0;

                            // The set flag picks the active icon; shutters and blinds use element
                            // 3 of their icon set, other icons element 1, and an unset flag keeps
                            // element 0.
                            if(state.flag) {

                                index = device.icon == Device.DeviceIcon.shutters || device.icon == Device.DeviceIcon.blinds ? 3 : 1;
                            }

                            remoteViews.setImageViewResource(R.id.clickButton, resources[index]);

                        }

                        state = device.findStateByKey(DeviceParameter.ParamType.automat);

                        if(state != null && state.flag){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;

                    default:

                        state = device.findStateByKey(DeviceParameter.ParamType.on);

                        if(state != null){
                            remoteViews.setImageViewResource(R.id.clickButton, state.flag ? R.drawable.widget_on : R.drawable.widget);
                        }

                        state = device.findStateByKey(DeviceParameter.ParamType.automat);

                        if(state != null && state.flag){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;
                }
            }

            if(items.get(position) instanceof DeviceChannel2) {

                // Thermostat channels reuse the device row layout, with the serial number taking
                // the room label's place.
                DeviceChannel2 device = (DeviceChannel2) items.get(position);

                remoteViews.setTextViewText(R.id.roomName, device.serialNumber);
                remoteViews.setTextViewText(R.id.deviceName, device.label);
                remoteViews.setImageViewResource(R.id.deviceIcon, ResourceMapper.getDefaultDeviceIcons(device.config)[0]);
                remoteViews.setViewVisibility(R.id.clickButton, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);

                // A disabled channel shows the lock mark in the same way a locked Device does.
                if(device.disabled){
                    remoteViews.setViewVisibility(R.id.widgetLocked, View.VISIBLE);
                }else{
                    remoteViews.setViewVisibility(R.id.widgetLocked, View.INVISIBLE);
                }

                // ikona podle parametru

                switch (DeviceChannel2.getKind(device)) {

                    case white:
                    case rgb:
                    case integer:
                        DeviceState state = device.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);

                        // A missing data point or a level of 0 gives the plain button; any
                        // positive level gives widget_on.
                        remoteViews.setImageViewResource(R.id.clickButton, state != null && state.readLevel(false,false) > 0 ? R.drawable.widget_on : R.drawable.widget);

                        if(state != null && state.isActive()){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;

                    case heatTwoTemp:
                        remoteViews.setViewVisibility(R.id.clickButton, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.VISIBLE);

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.temperatureIN);

                        if(state != null){

                            // The cast applies before the division, so the hundredths survive; for
                            // example, a raw 2150 gives 21.5 and shows "21.5°".
                            double temperature = (double) state.readState(DeviceState.DeviceAttribute.temperatureIN) / 100;

                            remoteViews.setTextViewText(R.id.tempValueOne, String.valueOf(temperature) + "\u00b0");

                        }else{
                            remoteViews.setTextViewText(R.id.tempValueOne, "-");
                        }

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.temperatureOUT);

                        if(state != null){

                            double temperature = (double) state.readState(DeviceState.DeviceAttribute.temperatureIN) / 100;

                            remoteViews.setTextViewText(R.id.tempValueTwo, String.valueOf(temperature) + "\u00b0");

                        }else{
                            remoteViews.setTextViewText(R.id.tempValueTwo, "-");
                        }

                        break;

                    case heatReal:
                    case heatCollArea:

                    case heatThermoVentil:

                        remoteViews.setViewVisibility(R.id.clickButton, View.GONE);
                        remoteViews.setViewVisibility(R.id.tempValueLayout, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.temperature);

                        // The break inside this branch returns as soon as the temperature data
                        // point is found, so the temperatures data point is consulted only when
                        // the first one is missing.
                        if(state != null){

                            double temperature = (double) state.readState(DeviceState.DeviceAttribute.temperatureIN) / 100;

                            remoteViews.setTextViewText(R.id.tempValue, String.valueOf(temperature) + "\u00b0");

                            break;
                        }

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.temperatures);

                        if(state != null){

                            // The fallback reads the actual temperature from the temperatures data
                            // point, scaled by 100 in the same way.
                            double temperature = (double) state.readState(DeviceState.DeviceAttribute.temperatureAct) / 100;

                            remoteViews.setTextViewText(R.id.tempValue, String.valueOf(temperature) + "\u00b0");

                            break;
                        }

                        // Reached only when neither data point exists.
                        remoteViews.setTextViewText(R.id.tempValue, "-");

                        break;

                    case shutters:

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.rollUp);

                        // The icon set is looked up even when no roll-up state exists, and element
                        // 0 is used in that case.
                        int [] resources = ResourceMapper.getDeviceIcons(device.config);

                        int index = 0;

                        // A position above 0 selects the active icon; shutters and blinds use
                        // element 3, other icons element 1.
                        if(state != null && state.readPosition(false,false) > 0) {

                            index = device.config == Device.DeviceIcon.shutters || device.config == Device.DeviceIcon.blinds ? 3 : 1;
                        }

                        remoteViews.setImageViewResource(R.id.clickButton, resources[index]);

                        // The automat mark for shutters comes from the roll-down data point, not
                        // the roll-up one.
                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.rollDown);

                        if(state != null && state.isActive()){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;

                    default:

                        state = device.getWriteDataPoint(DeviceState.DeviceAttribute.on);

                        // readStatus above 0 counts as on, and a missing data point shows as off.
                        remoteViews.setImageViewResource(R.id.clickButton, state != null && state.readStatus(false) > 0 ? R.drawable.widget_on : R.drawable.widget);

                        if(state != null && state.isActive()){
                            remoteViews.setViewVisibility(R.id.widgetAutomat, View.VISIBLE);
                        }

                        break;
                }
            }

            if(items.get(position) instanceof Scene) {

                Scene scene = (Scene)items.get(position);

                remoteViews.setTextViewText(R.id.deviceName, scene.label);
                // Element 2 of the scene icon set is used for the row icon.
                remoteViews.setImageViewResource(R.id.deviceIcon, ResourceMapper.getSceneIcons(scene.icon, true)[2]);

                remoteViews.setViewVisibility(R.id.roomName, View.VISIBLE);
                // Scene rows show the localised "scenes" string in upper case where device rows
                // show the room name.
                remoteViews.setTextViewText(R.id.roomName, Application.getStringResource(R.string.scenes).toUpperCase());

                remoteViews.setViewVisibility(R.id.clickButton, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);
                // Scenes have no on/off state, so the button always uses the plain widget image.
                remoteViews.setImageViewResource(R.id.clickButton, R.drawable.widget);
                remoteViews.setViewVisibility(R.id.widgetLocked, View.INVISIBLE);

            }

            if(items.get(position) instanceof ChannelInfo2) {

                ChannelInfo2 vacation = (ChannelInfo2)items.get(position);

                remoteViews.setTextViewText(R.id.deviceName, vacation.title);
                // Vacation rows use one fixed icon and share the scene label and button styling.
                remoteViews.setImageViewResource(R.id.deviceIcon, R.drawable.nastaveni_sceny_dovolena);

                remoteViews.setViewVisibility(R.id.roomName, View.VISIBLE);
                remoteViews.setTextViewText(R.id.roomName, Application.getStringResource(R.string.scenes).toUpperCase());

                remoteViews.setViewVisibility(R.id.clickButton, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
                remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);
                remoteViews.setImageViewResource(R.id.clickButton, R.drawable.widget);
                remoteViews.setViewVisibility(R.id.widgetLocked, View.INVISIBLE);

            }
        } else {

            // The placeholder hides the button, both temperature layouts and the automat mark, so
            // only the message text remains.
            remoteViews.setTextViewText(R.id.deviceName, "No devices or scenes");
            remoteViews.setViewVisibility(R.id.roomName, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.clickButton, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.tempValueLayout, View.GONE);
            remoteViews.setViewVisibility(R.id.tempTwoValueLayout, View.GONE);
            remoteViews.setViewVisibility(R.id.widgetAutomat, View.INVISIBLE);

        }

        // Every row, the placeholder included, gets a fill-in intent, which Android merges into
        // the pending intent template set for the list when the row is clicked.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The position is stored both under ActivityWidget.WIDGET_TAG and under "position"; it
        // indexes the items order built by rebuildItems.
        bundle.putInt(ActivityWidget.WIDGET_TAG, position);
        intent.putExtras(bundle);

        intent.putExtra("position", position);

        remoteViews.setOnClickFillInIntent(R.id.clickLayout, intent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets Android show its default loading view while rows are built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row, the placeholder included, is inflated from widget_layout, so one view type is
        // enough.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so an item keeps its id only while its position in items
        // stays the same.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Clears the list and refills it in the fixed order devices, scenes, thermostats, vacations,
     * so all four arrays must be assigned before this is called.
     */
    public final void rebuildItems(){

        items.clear();

        Collections.addAll(items, devices);
        Collections.addAll(items, scenes);
        Collections.addAll(items, thermostats);
        Collections.addAll(items, vacations);
    }

}
