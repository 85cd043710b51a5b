/*
 * Screen for entering or editing one device and POSTing it to the device API of a chosen unit,
 * optionally followed by a room update that places the device in a selected room. Pickers fill the
 * fields of the shared `device` object through handleAction, and text watchers update the name and
 * address. saveDevice validates the name, then the inputs, then calls sendDevice. sendDevice shows
 * a wait session and registers loadingReceiver, and its result arrives in onResponse or
 * onErrorResponse. finishAdding sends the room request when a room was picked and then navigates
 * back, to the guide or to device settings.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestService.RequestType;

import app.callback.ActionHandler;
import app.callback.IntListener;
import app.callback.Tag;
import app.device.Device;
import app.device.Device.DeviceIcon;
import app.device.Device2;
import app.device.LocationItem;
import app.device.Room;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.network.CloudRequestManager;
import app.picker.StringPickerFragment;
import app.picker.TempPickerDialogFragment;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.ServerLimits;
import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, picker callback (handleAction) and Volley listener for
 * the device POST. The room POST in sendRoom uses separate RoomResponseListener and
 * RoomErrorListener objects instead.
 */
public class DeviceAddFragment extends android.support.v4.app.Fragment implements Response.ErrorListener, View.OnClickListener, ActionHandler, Tag, Response.Listener<JSONObject> {
    /**
     * Stays null unless the activity passed to a(Activity) implements IntListener.
     */
    public IntListener callback;
    public TextView elanText;
    public TextView actorText;
    public TextView tempOffsetText;
    public TextView tempOffsetOutText;
    public TextView shuttersText;
    public TextView deviceTypeText;
    public TextView roomText;
    public ImageView deviceTypeImage;
    public Device device;
    public String[] actorNames;
    public String[] deviceTypes;
    public String[] shutterStyles;
    /**
     * Cleared in c when the incoming device already has a label. The extreme-count check in
     * validateInputs is then skipped, and onResponse saves the device to DeviceTable.
     */
    public boolean checkDeviceLimit = true;
    public Activity activity;
    public boolean fromGuide = false;
    public List<LocationItem> rooms;
    public Room selectedRoom;
    /**
     * Holds the device address as an uppercase hexadecimal string. validateInputs and sendDevice
     * parse it back with radix 16.
     */
    public String address;
    /**
     * Rebuilt on each room pick in handleAction. finishAdding appends the newly saved device
     * before passing the list to sendRoom.
     */
    public List<Device> roomDevices = new ArrayList<>();
    /**
     * Set by finishAdding once the delayed navigation is posted, so a repeated call does not start
     * a second dialog or post a second runnable.
     */
    public boolean finishing = false;

    public static DeviceAddFragment newInstance(Device d) {
        DeviceAddFragment fragment = new DeviceAddFragment();
        Bundle args = new Bundle();
        // The device is stored under the "device" key, and c reads it back with getSerializable
        // under the same key.
        args.putSerializable("device", d);
        fragment.m(args);
        return fragment;
    }

    @Override
    public void T() {
        // Stops any wait session still open and unregisters loadingReceiver. The receiver is only
        // registered by sendDevice and sendRoom, so unregistering can throw
        // IllegalArgumentException when neither ran, and that exception is ignored.
        super.T();
        SessionManager.INSTANCE.stopSession();
        try {
            h().unregisterReceiver(loadingReceiver);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Receives the "loadingFinished" broadcast while a request is running.
     */
    public BroadcastReceiver loadingReceiver = new ServiceStateReceiver(this);

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        activity = h();
        // "fromGuide" is optional in the bundle, so the field keeps false when the key is absent.
        if (m().containsKey("fromGuide")) {
            fromGuide = m().getBoolean("fromGuide");
        }
        device = (Device) m().getSerializable("device");

        actorNames = ProductTypeTable.getAllNames();
        deviceTypes = DeviceTypeTable.getAllNames();
        shutterStyles = z().getStringArray(R.array.styleControllShutters);
        // A label that is already present turns off the extreme device-count check for this
        // device.
        if (device.label != null) {
            checkDeviceLimit = false;
        }
        if (device.address != null) {
            // The address is stored as decimal text and shown as hexadecimal. For example, "26"
            // becomes the int 26, then "1a", then "1A". sendDevice later turns "1A" back into 26.
            address = Integer.toHexString(Integer.valueOf(device.address)).toUpperCase(Locale.getDefault());
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof IntListener) {
            callback = (IntListener) activity;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The preference picks one of two layouts. Both must contain the same view ids, because
        // the code below looks them up without checks.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            v = inflater.inflate(R.layout.white_fragment_device_add, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_device_add, container, false);
        }
        rooms = RoomDeviceTable.getAll();
        // In the guide flow a separate save button replaces the normal one. Both buttons end in
        // saveDevice through onClick.
        if (fromGuide) {
            v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.saveFromGuide).setOnClickListener(this);
            v.findViewById(R.id.save).setVisibility(View.GONE);
        }
        v.findViewById(R.id.selectRoomLayout).setVisibility(View.VISIBLE);
        EditText deviceName = (EditText) v.findViewById(R.id.deviceName);
        deviceName.setText(device.label);
        deviceName.addTextChangedListener(new DeviceNameWatcher(this));
        EditText deviceAddress = (EditText) v.findViewById(R.id.deviceAddress);
        deviceAddress.setText(address);
        deviceAddress.addTextChangedListener(new AddressWatcher(this));
        actorText = (TextView) v.findViewById(R.id.deviceActor);
        actorText.setOnClickListener(this);
        tempOffsetText = (TextView) v.findViewById(R.id.temp_offset);
        tempOffsetText.setOnClickListener(this);
        tempOffsetText.setText(String.format("%.1f", device.offset));
        tempOffsetOutText = (TextView) v.findViewById(R.id.temp_offset_out);
        tempOffsetOutText.setOnClickListener(this);
        tempOffsetOutText.setText(String.format("%.1f", device.secondOffset));
        shuttersText = (TextView) v.findViewById(R.id.shuttersControll);
        shuttersText.setOnClickListener(this);
        deviceTypeText = (TextView) v.findViewById(R.id.deviceType);
        deviceTypeImage = (ImageView) v.findViewById(R.id.deviceTypeImg);
        v.findViewById(R.id.deviceIcon).setOnClickListener(this);
        elanText = (TextView) v.findViewById(R.id.selectElan);
        elanText.setOnClickListener(this);
        // When the device already has a deviceNumber, the unit selector is greyed out and
        // disabled, so cloudId cannot change.
        if (device.deviceNumber != null) {
            elanText.setTextColor(Color.GRAY);
            elanText.setEnabled(false);
        }
        v.findViewById(R.id.save).setOnClickListener(this);
        // This mirrors the actor branch of handleAction. Offset rows are shown only for types
        // accepted by hasTempOffset, and the second row only for those also accepted by
        // hasTwoOffsets.
        if (device.productType != null) {
            actorText.setText(device.productType);
            if (hasTempOffset(device.productType)) {
                v.findViewById(R.id.offset).setVisibility(View.VISIBLE);
                v.findViewById(R.id.offsetOut).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.temp_offset)).setHint(a(R.string.heat_cool_area_add_temp_offset));
                if (hasTwoOffsets(device.productType)) {
                    v.findViewById(R.id.offsetOut).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.temp_offset)).setHint(a(R.string.offsetIn));
                    ((TextView) v.findViewById(R.id.temp_offset_out)).setHint(a(R.string.offsetOut));
                }
            } else {
                v.findViewById(R.id.offset).setVisibility(View.GONE);
                v.findViewById(R.id.offsetOut).setVisibility(View.GONE);
            }
            // The shutter control row appears only when the product type contains the checked
            // substring and the Application flag check also passes.
            if (device.productType.contains("RFJA") && Application.isEpdevLab()) {
                v.findViewById(R.id.shuttersControllLayout).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.shuttersControllLayout).setVisibility(View.GONE);
            }
        }
        if (device.styleControl != null) {
            shuttersText.setText(ResourceMapper.getControlStyleResId(device.styleControl));
        }
        if (device.cloudId != null) {
            elanText.setText(device.cloudId);
        }
        if (device.icon != null) {
            deviceTypeText.setText(ResourceMapper.getDeviceTypeName(device.icon));
            deviceTypeImage.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
            deviceTypeImage.setVisibility(View.VISIBLE);
        }
        roomText = (TextView) v.findViewById(R.id.selectRoom);
        roomText.setOnClickListener(this);
        return v;
    }

    public void finishAdding() {
        // The device is looked up again by label from DeviceTable, so the room request carries the
        // stored record. Without a match, no room request is sent.
        if (selectedRoom != null) {
            Device d = DeviceTable.getByName(device.label);
            if (d != null) {
                roomDevices.add(d);
                sendRoom(selectedRoom, roomDevices);
            }
        }
        // The session starts before the check below. On the immediate-navigation path it is
        // stopped again at once.
        if (finishing == false) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, t(), "finishDialog", false);
            // When activity is null or H() returns false, navigation happens right away. The guide
            // moves to its rooms/scenes step, otherwise device settings opens with
            // FLAG_ACTIVITY_CLEAR_TOP.
            if (activity == null || !H()) {
                Log.e(DeviceAddFragment.class.toString(), "finishDialogElse");
                SessionManager.INSTANCE.stopSession();
                if (fromGuide) {
                    ((ActivityApplicationGuide) h()).showRoomsOrScenesStep();
                } else {
                    Intent i = new Intent(h(), ActivityDeviceSettings.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    a(i);
                }
            } else {
                Log.e(DeviceAddFragment.class.toString(), "finishDialogIf");
                finishing = true;
                // Otherwise GuideNavigationRunnable is posted after a 3000 ms delay on a Handler
                // created on the current thread.
                new Handler().postDelayed(new GuideNavigationRunnable(this), 3000);
            }
        }
    }

    public void saveDevice() {
        // Name validation comes first, so a bad name is reported before any address, unit, type or
        // product problem.
        if (!validateName()) return;
        if (!validateInputs()) return;
        try {
            sendDevice(device);
        } catch (NullPointerException e) {
            e.printStackTrace();
            onErrorResponse(null);
        }
    }

    /**
     * The checks run in a fixed order and only the first failure is shown: address, unit, device
     * type, product type, then count limits. The method returns true only on the path that reaches
     * the hex parse successfully.
     */
    public final boolean validateInputs() {
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(h(), R.string.deviceErrorAddress, Toast.LENGTH_SHORT).show();
        } else if (device.cloudId == null) {
            Toast.makeText(h(), R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
        } else if (device.icon == null) {
            Toast.makeText(h(), R.string.device_error_no_device_type, Toast.LENGTH_SHORT).show();
        } else if (device.productType == null) {
            Toast.makeText(h(), R.string.deviceErrorType, Toast.LENGTH_SHORT).show();
        } else {
            // A device passes when its unit has fewer stored devices than the extreme limit, or
            // when checkDeviceLimit is false. If the count has reached the max limit but is below
            // the extreme one, a long warning is shown and validation still succeeds.
            if (DeviceTable.getByElanIp(device.cloudId).length < ServerLimits.getActorsExtreme() || !checkDeviceLimit) {
                try {
                    // The result is discarded; the parse only checks that the address is valid
                    // hexadecimal. For example, "1G" throws, and the address error toast is shown.
                    Integer.parseInt(address, 16);
                    if (DeviceTable.getByElanIp(device.cloudId).length >= ServerLimits.getActorsMax()) {
                        Toast.makeText(h(), a(R.string.maxDevices, ServerLimits.getActorsMax() + ""), Toast.LENGTH_LONG).show();
                    }
                    return true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(h(), R.string.deviceErrorAddress, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(h(), a(R.string.extremeDevices, ServerLimits.getActorsExtreme() + ""), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    public final boolean validateName() {
        // A null name, or one that is only whitespace, is rejected before the duplicate scan.
        if (device.label == null || TextUtils.isEmpty(device.label.trim())) {
            Toast.makeText(h(), R.string.nameError, Toast.LENGTH_SHORT).show();
            return false;
        }
        Device[] allDevices = DeviceTable.getAll(Application.getAppContentResolver());
        for (Device d : allDevices) {
            // The comparison uses the trimmed new name and ignores case, so "Lamp " collides with
            // a stored "lamp". A stored record with the same deviceNumber is the device itself and
            // does not count.
            if (d.label.equalsIgnoreCase(device.label.trim()) && !d.deviceNumber.equals(device.deviceNumber)) {
                Toast.makeText(h(), R.string.nameExist, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = 0;
        switch (v.getId()) {
            case R.id.save:
            case R.id.saveFromGuide:
                saveDevice();
                break;
            case R.id.selectElan:
                List<Device2> elanList = ElanDao.getSelectedByElanType("rf");
                String[] elanArray = new String[elanList.size()];
                for (i = 0; i < elanList.size(); i++) {
                    elanArray[i] = elanList.get(i).ip + ":" + elanList.get(i).port;
                }
                StringPickerFragment ssp = StringPickerFragment.newInstance(
                        elanArray,
                        ActionKey.elanList);
                ssp.setCallback(this);
                ssp.a(n(), "picker");
                break;
            case R.id.deviceActor:
                ssp = StringPickerFragment.newInstance(actorNames, ActionKey.actor);
                ssp.setCallback(this);
                ssp.a(t(), "picker");
                break;
            case R.id.deviceIcon:
                ssp = StringPickerFragment.newInstance(deviceTypes, ActionKey.deviceType);
                ssp.setCallback(this);
                ssp.a(t(), "picker");
                break;
            case R.id.selectRoom:
                // Rooms are listed per unit, so a unit must be chosen first.
                if (TextUtils.isEmpty(device.cloudId)) {
                    Toast.makeText(h(), R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
                } else {
                    List<Room> roomList = RoomTable.getByElanIp(device.cloudId);
                    String[] roomArray = new String[roomList.size()];
                    for (i = 0; i < roomList.size(); i++) {
                        // Entries are "key;cloudId". The findRooms branch of handleAction splits
                        // on ';' and uses only the first part as the room server id.
                        roomArray[i] = roomList.get(i).key + ";" + device.cloudId;
                    }
                    StringPickerFragment stringPickerFragment = StringPickerFragment.newInstance(roomArray, ActionKey.findRooms);
                    stringPickerFragment.setCallback(this);
                    stringPickerFragment.a(n(), "picker");
                }
                break;
            case R.id.shuttersControll:
                ssp = StringPickerFragment.newInstance(
                        shutterStyles,
                        ActionKey.styleControll);
                ssp.setCallback(this);
                ssp.a(t(), "picker");
                break;
            case R.id.temp_offset:
                showTempPicker(tempOffsetText, false);
                break;
            case R.id.temp_offset_out:
                showTempPicker(tempOffsetOutText, true);
                break;
        }
    }

    @Override
    public void handleAction(ActionKey key, Object object) {
        switch (key) {
            case actor:
                // Choosing an actor sets the product type and re-applies the offset and shutter
                // row visibility used when the view is first built.
                device.productType = (String) object;
                actorText.setText(device.productType);
                if (hasTempOffset(device.productType)) {
                    // Both offsets reset to 0 whenever the new type uses offsets, so a value
                    // picked under another type's range is not carried over.
                    device.offset = 0;
                    device.secondOffset = 0;
                    tempOffsetText.setText(String.format("%.1f", device.offset));
                    tempOffsetOutText.setText(String.format("%.1f", device.secondOffset));
                    E().findViewById(R.id.offset).setVisibility(View.VISIBLE);
                    ((TextView) E().findViewById(R.id.temp_offset)).setHint(a(R.string.heat_cool_area_add_temp_offset));
                    if (hasTwoOffsets(device.productType)) {
                        E().findViewById(R.id.offsetOut).setVisibility(View.VISIBLE);
                        ((TextView) E().findViewById(R.id.temp_offset)).setHint(a(R.string.offsetIn));
                        ((TextView) E().findViewById(R.id.temp_offset_out)).setHint(a(R.string.offsetOut));
                    }
                } else {
                    E().findViewById(R.id.offset).setVisibility(View.GONE);
                    E().findViewById(R.id.offsetOut).setVisibility(View.GONE);
                }
                if (device.productType.contains("RFJA") && Application.isEpdevLab()) {
                    E().findViewById(R.id.shuttersControllLayout).setVisibility(View.VISIBLE);
                } else {
                    E().findViewById(R.id.shuttersControllLayout).setVisibility(View.GONE);
                }
                break;
            case deviceType:
                // The picked label is converted to a DeviceIcon. The first resource from
                // getDeviceIcons is shown as the preview image.
                device.icon = DeviceIcon.fromLabel((String) object);
                deviceTypeText.setText(ResourceMapper.getDeviceTypeName(device.icon));
                deviceTypeImage.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
                deviceTypeImage.setVisibility(View.VISIBLE);
                break;
            case elanList:
                // The picked "ip:port" string is kept as both the stored cloudId and the displayed
                // text.
                device.cloudId = (String) object;
                elanText.setText((String) object);
                break;
            case styleControll:
                // The display string is converted to a stored value with ResourceMapper. The text
                // view keeps the string that was picked.
                device.styleControl = ResourceMapper.getControlStyleValue((String) object);
                shuttersText.setText((String) object);
                break;
            case findRooms:
                if (object != null) {
                    // Only the part before ';' is used to find the room. If no room is found, the
                    // previous selection and device list stay unchanged.
                    selectedRoom = RoomTable.getByServerId(((String) object).split(";")[0]);
                    if (selectedRoom != null) {
                        roomText.setText(selectedRoom.label);
                        roomDevices.clear();
                        // The device list is rebuilt from the room-device rows whose name equals
                        // the selected room key. A row with no matching device adds null, which
                        // sendRoom skips.
                        for (LocationItem room : rooms) {
                            if (room.name.equals(selectedRoom.key)) {
                                roomDevices.add(DeviceTable.getByServerId(room.deviceNumber));
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... object) {

    }

    public final void sendDevice(Device device) {
        // The wait session opens and loadingReceiver is registered before the request is built, so
        // every exit path must stop the session. onErrorResponse and T do this.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.addDeviceDialog, t(), "waitDialog", false);
        h().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        try {
            JSONObject actor = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            // "id" is sent only for a device that already has a deviceNumber. Without it, the
            // payload carries no id.
            if (device.deviceNumber != null) {
                actor.put("id", device.deviceNumber);
            }
            // The hex address text is sent as an int. For example, "1A" is sent as 26.
            deviceInfo.put("address", Integer.parseInt(address, 16));
            deviceInfo.put("label", device.label.trim());
            deviceInfo.put("type", device.icon.getLabel());
            deviceInfo.put("product type", device.productType);
            actor.put("device info", deviceInfo);
            actor.put("styleControll", device.styleControl);
            // "offset" is included only for offset-capable types, and "offset2" only for types
            // that also pass hasTwoOffsets.
            if (hasTempOffset(device.productType)) {
                actor.put("offset", device.offset);
                if (hasTwoOffsets(device.productType)) {
                    actor.put("offset2", device.secondOffset);
                }
            }
            String url = "http://" + device.cloudId + "/api/devices";
            // This fragment receives both success and error. The URL host is the unit's "ip:port"
            // stored in cloudId.
            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, actor, url, this, this, null);
        } catch (JSONException e) {
            onErrorResponse(null);
        }
    }

    /**
     * Builds one POST to the room API of room.houseId. The body holds the room id, a "room info"
     * object, a floorplan value or JSON null, and a "devices" object keyed by device number.
     */
    public void sendRoom(Room room, List<Device> devices) {
        SessionManager.INSTANCE.startSession(R.string.addRoomDialog, t(), "waitDialog");
        h().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        JSONObject roomJson = new JSONObject();
        JSONObject roomInfo = new JSONObject();
        try {
            roomJson.put("id", room.key);
            roomInfo.put("label", room.label);
            // Exceptions from this block, including a missing room type, are printed and
            // swallowed, and no request is sent.
            roomInfo.put("type", room.type.getDisplayName());
            roomJson.put("room info", roomInfo);
            if (room.imageUrl == null) {
                roomJson.put("floorplan", JSONObject.NULL);
            } else {
                roomJson.put("floorplan", room.imageUrl);
            }
            JSONObject devicesJson = new JSONObject();
            for (Device d : devices) {
                if (d != null) {
                    // devices already placed keep their coordinates, others are sent without
                    if (rooms.contains(d)) {
                        JSONArray coordinates = new JSONArray();
                        JSONObject position = new JSONObject();
                        // Coordinates are sent as a two-element array in the order latitude, then
                        // longitude. The key is taken from the DeviceTable row found through the
                        // matching item's rowId.
                        coordinates.put(rooms.get(rooms.indexOf(d)).latitude);
                        coordinates.put(rooms.get(rooms.indexOf(d)).longitude);
                        position.put("coordinates", coordinates);
                        devicesJson.put(DeviceTable.getById(rooms.get(rooms.indexOf(d)).rowId).deviceNumber, position);
                        continue;
                    }
                    JSONObject position = new JSONObject();
                    // A device with no stored position is sent with "coordinates": null under its
                    // own deviceNumber.
                    position.put("coordinates", JSONObject.NULL);
                    devicesJson.put(d.deviceNumber, position);
                }
            }
            roomJson.put("devices", devicesJson);
            String url = "http://" + room.houseId + "/api/rooms";
            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, roomJson, url, new RoomResponseListener(this), new RoomErrorListener(this), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The session is stopped before anything else, even when h() returns null, so the wait
        // dialog never stays open after a failure.
        SessionManager.INSTANCE.stopSession();
        if (h() != null) {
            if (error != null && error.networkResponse != null) {
                NetworkResponse networkResponse = error.networkResponse;
                // A 401 with a body is decoded as Latin-1 and parsed for an error code. Only code
                // 2 shows the admin-privileges toast; other codes show nothing. A 401 without a
                // body always shows that toast.
                if (networkResponse.statusCode == 401) {
                    if (error.networkResponse.data != null) {
                        int errorCode = CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data));
                        if (errorCode == 2) {
                            Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other status, or a call with no network response (including the null
                    // passed by saveDevice and sendDevice), shows the generic cannot-add toast.
                    Toast.makeText(h(), R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(h(), R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
            }
            try {
                // The receiver may already be unregistered, so any exception here is ignored.
                h().unregisterReceiver(loadingReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The wait session is not stopped here; it stays open after a successful POST.
        Log.e(DeviceAddFragment.class.toString(), "Send");
        if (!checkDeviceLimit) {
            // A local save happens only when checkDeviceLimit is false, that is, for a device that
            // arrived with a label.
            DeviceTable.save(device);
        }
        // Without a connected websocket, a configuration request for the same device URL is
        // started through RequestService.
        if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
            Intent serviceIntent = new Intent(Application.getInstance(), RequestService.class)
                    .putExtra("requestType", RequestType.configuration)
                    .putExtra("url", "http://" + device.cloudId + "/api/devices");
            Application.getInstance().startService(serviceIntent);
        }
    }

    public final boolean hasTempOffset(String type) {
        // Substring matching, so any product type containing one of the four markers counts,
        // whatever its suffix.
        return type.contains("RFSTI") || type.contains("RFTI") || type.contains("RFTC") || type.contains("RFATV");
    }

    public final boolean hasTwoOffsets(String type) {
        // Exact matching on two names. Each of them also contains a marker checked by
        // hasTempOffset, so every two-offset type is also an offset type.
        return type.equals("RFSTI-11G") || type.equals("RFTI-10B");
    }

    public final void showTempPicker(TextView text, boolean isOut) {
        String message;
        // The dialog title separates the inner and outer offsets only for two-offset types. Other
        // types get a generic temperature title.
        if (hasTwoOffsets(device.productType)) {
            if (!isOut) {
                message = a(R.string.offsetInDialog);
            } else {
                message = a(R.string.offsetOutDialog);
            }
        } else {
            message = a(R.string.temp_schedule_pick_temperature);
        }
        double currentValue;
        // The second offset is edited only when the type has two offsets and the outer field was
        // tapped. Every other case edits the first offset.
        if (hasTwoOffsets(device.productType) && isOut) {
            currentValue = device.secondOffset;
        } else {
            currentValue = device.offset;
        }
        // the offset range depends on the product type
        double max;
        double min;
        double step;
        // Two types are matched exactly. The third range applies to a prefix match or a further
        // exact name, and every other type falls back to the heat/cool offset limits.
        if (device.productType.equals("RFTC-10G")) {
            max = ServerLimits.getRftcMax();
            min = ServerLimits.getRftcMin();
            step = ServerLimits.getRftcStep();
        } else if (device.productType.equals("RFATV-1")) {
            max = ServerLimits.getRfatvMax();
            min = ServerLimits.getRfatvMin();
            step = ServerLimits.getRfatvStep();
        } else if (device.productType.contains("RFSTI-11") || device.productType.equals("RFTI-10B")) {
            max = ServerLimits.getRfstiRftiMax();
            min = ServerLimits.getRfstiRftiMin();
            step = ServerLimits.getRfstiRftiStep();
        } else {
            max = ServerLimits.getHeatCoolTemperatureOffsetMax();
            min = ServerLimits.getHeatCoolTemperatureOffsetMin();
            step = ServerLimits.getHeatCoolTemperatureOffsetStep();
        }
        TempPickerDialogFragment frag = TempPickerDialogFragment.newInstance(ActionKey.temperature, currentValue, max, min, step, message);
        // The callback receives the target text view and the isOut flag, so the picked value can
        // be tied to the field that opened the picker.
        frag.setListener(new TemperatureCallback(this, isOut, text));
        frag.a(t(), "tempPicker");
    }
}
