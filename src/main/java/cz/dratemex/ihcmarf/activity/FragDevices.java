/*
 * Shows one room's scenes and devices in a grid and turns taps, long presses and held touches into
 * device actions, detail screens or scene requests. View creation picks the room from the stored
 * rooms and the "roomId" argument, then asks u() for three cursor sources: 0 for the room's
 * scenes, 1 for all rooms and 2 for the room's devices. Loaded rows go into the shared scenes and
 * devices lists, which the RoomDetailAdapter draws with scenes first and devices after them.
 * Broadcast receivers and the swipe-to-refresh control are wired up and torn down in the
 * overridden lifecycle methods. A held bool device postpones list redraws until it is released.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;

import app.ui.DevicesStatesReceiver;
import app.ui.DevicesRefreshReceiver;
import app.ui.DevicesRefreshListener;
import app.ui.DevicesScrollListener;
import app.util.SessionManager;
import app.util.Preferences;
import app.util.LoadingReceiver;
import app.callback.ViewListener;
import app.callback.Startable;
import app.device.Scene;
import app.device.Device;
import app.device.Room;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;
import app.database.ElanDao;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomSceneTable;
import app.picker.RoomDetailAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives grid item clicks and adapter view callbacks, and builds and consumes the cursor loaders
 * itself.
 */
public class FragDevices extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, ViewListener, Startable {

    public GridView gridView;
    /**
     * Key of the shown room; stays empty if no room is chosen, and loaders 0 and 2 read it when
     * they are built.
     */
    public String roomId = "";
    public String roomName;
    /**
     * Built once and reused, so V and W register and unregister the same receiver object.
     */
    public LoadingReceiver refreshReceiver = null;
    public List<Room> rooms;

    public List<Device> devices = new ArrayList<>();
    public List<Scene> scenes = new ArrayList<>();
    public RoomDetailAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * Three columns by default and five on tablets; set before the GridLayoutManager is built.
     */
    public int columnCount = 3;
    /**
     * True from a successful ACTION_DOWN on a bool device until its ACTION_UP or ACTION_CANCEL.
     */
    public boolean pressInProgress = false;
    public Room selectedRoom;

    /**
     * Set when device rows arrive while a press is held, so the release can redraw once.
     */
    public boolean deferredUpdate = false;

    /**
     * Puts the room key under "roomId", the same key that view creation reads back from m().
     */
    public static FragDevices newInstance(String rId) {
        FragDevices rs = new FragDevices();
        Bundle args = new Bundle();
        args.putString("roomId", rId);
        rs.m(args);
        return rs;
    }

    @Override
    public void T() {
        // Removes both loading receivers that U registers, tears down the loaders with ids 0 and
        // 1, and ends the session.
        super.T();
        // Android throws IllegalArgumentException for a receiver that is not registered; it is
        // swallowed so a missing registration does not crash here.
        try {
            h().unregisterReceiver(loadingBeginReceiver);
            h().unregisterReceiver(loadingFinishedReceiver);
        } catch (IllegalArgumentException e) {

        }
        u().a(0);
        u().a(1);
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void U() {
        super.U();
        // "loadingFinished" is also registered for refreshReceiver in V, so both receivers get
        // that broadcast.
        h().registerReceiver(loadingBeginReceiver, new IntentFilter("LOADING_BEGIN"));
        h().registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
        // For each id 0, 1 and 2, a(id) is called when b(id) returns something, then b(id, null,
        // this) is called with this fragment, whose onCreateLoader supplies the loader for that
        // id.
        if (u().b(0) != null) {
            u().a(0);
        }
        u().b(0, null, this);
        if (u().b(1) != null) {
            u().a(1);
        }
        u().b(1, null, this);
        if (u().b(2) != null) {
            u().a(2);
        }
        u().b(2, null, this);
        // Swipe refresh is allowed only when ElanDao.getSelectedList(false) has entries.
        if (ElanDao.getSelectedList(false).isEmpty()) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
        // Checked last so promo mode disables swipe refresh even when the list above is not empty.
        if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true") || Application.isPromoBuild()) {
            swipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void V() {
        super.V();
        // Skipped when h() gives null, so no receiver is registered then.
        if (h() != null) {
            if (refreshReceiver == null) {
                refreshReceiver = new LoadingReceiver(h(), swipeRefresh);
            }
            h().registerReceiver(refreshReceiver, new IntentFilter("loadingFinished"));
        }
    }

    @Override
    public void W() {
        // Unregisters the receiver V registered and stops any spinner left running.
        if (h() != null) {
            h().unregisterReceiver(refreshReceiver);
        }
        swipeRefresh.setRefreshing(false);
        super.W();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Ids 0 and 2 read roomId when the loader is built, so a room change only shows after
        // those loaders are made again, as selectRoom does.
        switch (i) {
            case 0:
                return RoomSceneTable.createLoader(h(), roomId);
            case 1:
                return RoomTable.loaderForRooms(h());
            case 2:
                if (roomId != null) {
                    return RoomDeviceTable.loaderForRoom(h(), roomId);
                } else {
                    return RoomDeviceTable.loaderForRoom(h(), roomId);
                }
            default:
                // Any other id gets no loader.
                return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A device whose cloudId is in the host's disconnected list (disconnectedList on
        // ActivityRoomMain, connectionNames on ActivityMain) only gets a toast.
        if (h() instanceof ActivityRoomMain && ((ActivityRoomMain)h()).disconnectedList.size() > 0 && ((ActivityRoomMain)h()).disconnectedList.contains(((Device)view.getTag()).cloudId)) {
            Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
        } else if (h() instanceof ActivityMain && ((ActivityMain)h()).connectionNames.size() > 0 && ((ActivityMain)h()).connectionNames.contains(((Device)view.getTag()).cloudId)) {
            Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
        } else {
            // IR devices open the IR controller with config false; gate and heat devices open the
            // detail screen; any other device except a parking sensor runs its action directly.
            if (((view.getTag()) instanceof Device)) {
                if (((Device) view.getTag()).productType.equals("IR")) {
                    a(new Intent(h(), ActivityIRController.class).putExtra("device", ((Device) view.getTag())).putExtra("config", false));
                } else if (Device.getDeviceType(((Device) view.getTag())) == Device.DeviceType.gate || Device.getDeviceType(((Device) view.getTag())) == Device.DeviceType.heatCollArea || Device.getDeviceType(((Device) view.getTag())) == Device.DeviceType.heatThermoVentil) {
                    // Tablets open the detail inside ActivityMainTablet; phones start
                    // ActivityActionDevices with the device number.
                    if (Application.isTablet()) {
                        ((ActivityMainTablet) h()).openDetail(((Device) view.getTag()).deviceNumber, null);
                    } else {
                        a(new Intent(h(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).deviceNumber));
                    }
                } else if (((Device) view.getTag()).icon != Device.DeviceIcon.parkingSensor) {
                    Device.executeAction(((Device) view.getTag()));
                } // if parking contact sesources, do nothing
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every path returns true, so the long press is always consumed and no click follows.
        if (h() instanceof ActivityRoomMain && ((ActivityRoomMain)h()).disconnectedList.size() > 0 && ((ActivityRoomMain)h()).disconnectedList.contains(((Device)view.getTag()).cloudId)) {
            Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return true;
        } else if (h() instanceof ActivityMain && ((ActivityMain)h()).connectionNames.size() > 0 && ((ActivityMain)h()).connectionNames.contains(((Device)view.getTag()).cloudId)) {
            Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (((view.getTag()) instanceof Device)) {
                // safeon devices and parking sensors get no detail screen on a long press.
                if (!Device.getDeviceType(((Device) view.getTag())).equals(Device.DeviceType.safeon) && ((Device) view.getTag()).icon != Device.DeviceIcon.parkingSensor) {
                    if (Application.isTablet()) {
                        ((ActivityMainTablet) h()).openDetail(((Device) view.getTag()).deviceNumber, null);
                    } else {
                        a(new Intent(h(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).deviceNumber));
                    }
                } // Bool type - the action call is done by pressing the device, if sercurity is on, press that too.
            } else {
                // A tag that is not a Device also passes its address, sent as "deviceMac" on
                // phones.
                if (Application.isTablet()) {
                    ((ActivityMainTablet) h()).openDetail(((Device) view.getTag()).deviceNumber, ((Device) view.getTag()).address);
                } else {
                    a(new Intent(h(), ActivityActionDevices.class).putExtra("deviceId", ((Device) view.getTag()).deviceNumber).putExtra("deviceMac", ((Device) view.getTag()).address));
                }
            }
            return true;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The GridView is hidden; the RecyclerView below shows the items.
        View root = inflater.inflate(R.layout.frag_devices, container, false);
        gridView = (GridView) root.findViewById(R.id.devices);
        gridView.setVisibility(View.GONE);

        // Must run before the GridLayoutManager is built, because it reads columnCount.
        if (Application.isTablet()) {
            gridView.setNumColumns(5);
            columnCount = 5;
        }

        // The single-room header shows only when the host is ActivityMain.
        root.findViewById(R.id.singleRoomTop).setVisibility(View.GONE);

        if (h() instanceof ActivityMain) {
            root.findViewById(R.id.singleRoomTop).setVisibility(View.VISIBLE);
        }

        recyclerView = root.findViewById(R.id.deviceRV);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(h(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the same list objects that loadScenes and loadDevices clear and refill
        // in place.
        adapter = new RoomDetailAdapter(h(), devices, scenes);
        adapter.setItemListener(this);
        adapter.setPagingListener(this);
        recyclerView.setAdapter(adapter);

        rooms = RoomTable.getAll();

        // Outside ActivityPromo the first room is the default; with more than one room the
        // "roomId" argument overrides it, e.g. rooms r1, r2, r3 with argument "r2" gives r2, but a
        // single room r1 always gives r1.
        if (!(h() instanceof ActivityPromo)) {
            if (RoomTable.count3() == 1) {
                roomId = rooms.get(0).key;
            } else {
                if (RoomTable.count3() != 0) {
                    roomId = rooms.get(0).key;
                }

                if (m() != null) {
                    if (m().getString("roomId") != null) {
                        roomId = m().getString("roomId");
                    }
                }
            }
            // Linear scan; if no room key matches, selectedRoom stays null, selectRoom is skipped
            // and roomId keeps its value.
            selectedRoom = null;
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).key.equals(roomId)) {
                    selectedRoom = rooms.get(i);
                }
            }
            if (selectedRoom != null) {
                selectRoom(selectedRoom);
            }
        }

        final android.support.v4.app.FragmentActivity r = h();
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);

        // Starts disabled; U later enables it depending on the selected list and promo mode.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new DevicesRefreshListener(FragDevices.this, r));

        recyclerView.a(new DevicesScrollListener(this));

        // Same loader setup as in U, run once the adapter and swipeRefresh exist.
        if (u().b(0) != null) {
            u().a(0);
        }
        u().b(0, null, this);
        if (u().b(1) != null) {
            u().a(1);
        }
        u().b(1, null, this);
        if (u().b(2) != null) {
            u().a(2);
        }
        u().b(2, null, this);

        return root;
    }

    /**
     * Static access to a fragment's adapter.
     */
    public static RoomDetailAdapter getAdapter(FragDevices freq) {
        return freq.adapter;
    }

    /**
     * Refills scenes from the cursor's rows; a null cursor leaves the list empty, and adapter.c()
     * runs in both cases.
     */
    public final void loadScenes(Cursor data) {
        scenes.clear();

        if (data != null) {
            while (data.moveToNext()) {
                scenes.add(RoomSceneTable.fromCursor(data));
            }
        }

        adapter.c();
    }

    /**
     * Stores the new key and label, then rebuilds loader 0 so scenes load for that room; loader 2
     * is rebuilt here only when the "isPromo" preference is "true".
     */
    public void selectRoom(final Room r) {
        roomId = r.key;
        roomName = r.label;

        if (u().b(0) != null) {
            u().a(0);
        }
        u().b(0, null, this);

        if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            if (u().b(2) != null) {
                u().a(2);
            }
            u().b(2, null, this);
        }
    }

    @Override
    public void onViewLongClicked(View view, int pos) {
        // Adapter positions list scenes first, then devices, so a device index is pos minus
        // scenes.size().
        if (pos < 0) return;
        if (pos >= scenes.size()) {
            // the action is device action
            if (devices.size() > 0 && pos - scenes.size() < devices.size()) {
                Device d = devices.get(pos - scenes.size());
                if (h() instanceof ActivityRoomMain && ((ActivityRoomMain)h()).disconnectedList.size() > 0 && ((ActivityRoomMain)h()).disconnectedList.contains(d.cloudId)) {
                    Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                } else if (h() instanceof ActivityMain && ((ActivityMain)h()).connectionNames.size() > 0 && ((ActivityMain)h()).connectionNames.contains(d.cloudId)) {
                    Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                } else {
                    // Same exclusions as onItemLongClick: no detail screen for safeon devices or
                    // parking sensors.
                    if (!Device.getDeviceType(d).equals(Device.DeviceType.safeon) && d.icon != Device.DeviceIcon.parkingSensor) {
                        if (Application.isTablet()) {
                            ((ActivityMainTablet) h()).openDetail(d.deviceNumber, null);
                        } else {
                            a(new Intent(h(), ActivityActionDevices.class).putExtra("deviceId", d.deviceNumber));
                        }
                    }  // Bool type - the action call is done by pressing the device, if sercurity is on, press that too.
                }

            }
        }
    }

    /**
     * Refills devices from the cursor's rows; a null cursor leaves the list empty.
     */
    public final void loadDevices(Cursor data) {
        devices.clear();

        if (data != null) {
            while (data.moveToNext()) {
                devices.add(RoomDeviceTable.fromCursor(data));
            }
        }

        // while a device is held down the list refresh is postponed
        if (!pressInProgress) {
            // With no press held, the grid redraws now; otherwise deferredUpdate makes
            // onViewTouched redraw on release.
            deferredUpdate = false;
            adapter.c();
        } else {
            deferredUpdate = true;
        }
    }

    @Override
    public void a(Loader<Cursor> cursorLoader, Cursor data) {
        // Cases match the ids onCreateLoader builds loaders for: 0 scenes, 1 rooms, 2 devices.
        switch (cursorLoader.g()) {
            case 0:
                loadScenes(data);
                break;
            case 1:
                // When the rooms cursor holds exactly one row, the current room is applied again
                // so its scenes reload.
                if (data.getCount() == 1) {
                    data.moveToFirst();
                    if (selectedRoom != null) {
                        selectRoom(selectedRoom);
                    }
                }
                break;
            case 2:
                // Any exception from reading the row for the log is swallowed, so loadDevices
                // still runs.
                try {
                    Log.e("DEVICE IN ROOM", RoomDeviceTable.fromCursor(data).label);
                } catch (Exception e) {
                }

                loadDevices(data);
                break;
        }
    }

    @Override
    public void a(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onViewClicked(View view, int pos) {
        // Negative positions are ignored; lower positions are scenes and the rest are devices.
        if (pos < 0) return;
        if (pos < scenes.size()) {
            if (scenes.size() > 0) {
                Scene s = scenes.get(pos);
                // The request target is built from the scene name; the scene id is sent with it.
                String tr = "http://" + s.sceneName + "/api/scenes/";
                Toast.makeText(h(), R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
                CloudRequestManager.INSTANCE.sendSceneAction(s.id, tr);
            }
        } else {
            // the action is device action
            if (devices.size() > 0 && pos - scenes.size() < devices.size()) {
                Device d = devices.get(pos - scenes.size());
                if (h() instanceof ActivityRoomMain && ((ActivityRoomMain)h()).disconnectedList.size() > 0 && ((ActivityRoomMain)h()).disconnectedList.contains(d.cloudId)) {
                    Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                } else if (h() instanceof ActivityMain && ((ActivityMain)h()).connectionNames.size() > 0 && ((ActivityMain)h()).connectionNames.contains(d.cloudId)) {
                    Toast.makeText(h(), R.string.currentElanDisconnected, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (d.productType.equals("IR")) {
                        a(new Intent(h(), ActivityIRController.class).putExtra("device", d).putExtra("config", false));
                    } else if (Device.getDeviceType(d) == Device.DeviceType.gate || Device.getDeviceType(d) == Device.DeviceType.heatCollArea || Device.getDeviceType(d) == Device.DeviceType.heatThermoVentil) {
                        if (Application.isTablet()) {
                            ((ActivityMainTablet) h()).openDetail(d.deviceNumber, null);
                        } else {
                            a(new Intent(h(), ActivityActionDevices.class).putExtra("deviceId", d.deviceNumber));
                        }
                    } else if (d.icon != Device.DeviceIcon.parkingSensor) {
                        Device.executeAction(d);
                    } // if parking contact sesources, do nothing
                    return;
                }
            }
        }
    }

    @Override
    public void onViewTouched(View view, MotionEvent event, int pos) {
        // Only bool devices react to touch: press down sends the "on" channel with true and
        // release sends it with false.
        Log.d("onTouch", "Event> " + event.getAction() + " Position> " + pos);
        if (pos < 0) return;
        if (pos >= scenes.size()) {
            if (devices.size() > 0 && pos - scenes.size() < devices.size()) {
                Device d = devices.get(pos - scenes.size());
                if (Device.getDeviceType(d).equals(Device.DeviceType.bool)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A lock kept in Preferences blocks a second press; it counts as expired
                        // 10 seconds after the last accepted press.
                        long then = Preferences.INSTANCE.readLong("deviceInActionLastTime");
                        // Example: last press at 1000 ms and now 12000 ms gives 11000 < 12000, so
                        // the lock is cleared and this press goes through.
                        if ((then + 10000L) < Calendar.getInstance().getTimeInMillis()) {
                            Preferences.INSTANCE.writeBoolean("deviceInAction", false);
                        }
                        // If the lock is free, the time and flag are stored before sending so
                        // overlapping presses see the lock.
                        if (!Preferences.INSTANCE.readBoolean("deviceInAction")) {
                            Preferences.INSTANCE.writeLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                            Preferences.INSTANCE.writeBoolean("deviceInAction", true);
                            CloudRequestManager.INSTANCE.sendDeviceActionSilent(d.deviceNumber, new DeviceChannel[]{d.findActionByKey(DeviceChannel.ChannelAction.on)}, true);
                            pressInProgress = true;
                        } else {
                            // A blocked press only shows a toast and leaves pressInProgress false.
                            Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
                        }
                    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(d.deviceNumber, new DeviceChannel[]{d.findActionByKey(DeviceChannel.ChannelAction.on)}, false);
                        pressInProgress = false;
                        if (deferredUpdate) {
                            deferredUpdate = false;
                            adapter.c();
                        }
                    }
                }
            }
        }
    }


    /**
     * start and stop from Startable do nothing.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Both receivers are built with this fragment when it is created, registered in U and
     * unregistered in T.
     */
    public BroadcastReceiver loadingBeginReceiver = new DevicesStatesReceiver(this);

    public BroadcastReceiver loadingFinishedReceiver = new DevicesRefreshReceiver(this);
}
