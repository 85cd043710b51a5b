/*
 * Loads the widget's data and fills the owner's devices, scenes, thermostats, vacations and rooms
 * fields in turn. Only then does it ask the owner to rebuild its items, so the rebuild sees all
 * five fields loaded.
 */
package app.widget;

import cz.dratemex.ihcmarf.common.Application;

import app.util.Preferences;
import app.database.ChannelEvents;
import app.database.CloudScenesContract;
import app.database.DeviceTable;
import app.database.RoomDeviceTable;
import app.database.SceneTable;

public class DataLoadThread extends Thread{

    public final WidgetRemoteViewsFactory owner;

    public DataLoadThread(final WidgetRemoteViewsFactory owner) {
        this.owner = owner;
    }

    public void run(){

        owner.devices = DeviceTable.getWidgetDevices(Application.getAppContentResolver());

        // The scene query takes the stored CLOUD_CONNECTED flag as its second argument.
        owner.scenes = SceneTable.findWidgets(Application.getAppContentResolver(), Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"));

        owner.thermostats = ChannelEvents.findWidgets(Application.getAppContentResolver());

        owner.vacations = CloudScenesContract.findWidgets(Application.getAppContentResolver());

        owner.rooms = RoomDeviceTable.getAll();

        owner.rebuildItems();
    }
}
