/*
 * Fragment form for adding or editing a room, used both standalone and inside the application
 * guide. newInstance stores the room and the fromGuide flag as arguments; c reads them back and
 * loads room types and floorplans, and the view method then binds them to widgets. Three
 * StringPickerFragment pickers report choices through handleAction, and a cursor loader turns the
 * room's stored device coordinates into the devices JSON. save validates the shared room before
 * saveRoom POSTs it to the chosen address. The Volley callbacks and loadingReceiver, which is
 * registered in saveRoom and unregistered on error or in T, complete the flow.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomSettings;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.network.RequestService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ActionHandler;
import app.callback.Tag;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.device.Account;
import app.device.Device2;
import app.device.LocationItem;
import app.device.Room;
import app.network.CloudRequestManager;
import app.picker.StringPickerFragment;
import app.util.BitmapLruCache;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.SessionManager;

public class GuideFragment extends android.support.v4.app.Fragment implements
        View.OnClickListener, Tag, ActionHandler,
        Response.Listener<JSONObject>, Response.ErrorListener,
        android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Floorplans are held as Account entries: username is the floorplan name that is shown,
     * matched and sent, and password is the image URL given to floorplanImage.
     */
    public Account[] floorplans;
    /**
     * Room type names offered by the roomTypeTxt picker.
     */
    public String[] roomTypes;
    /**
     * Read from the arguments in c; it swaps the save buttons and picks the navigation target in
     * finishWithDialog.
     */
    public boolean fromGuide = false;
    public Room room;
    public NetworkImageView floorplanImage;
    /**
     * The chosen floorplan; when it is null, saveRoom sends a JSON null floorplan.
     */
    public Account floorplan;
    public TextView elanText;
    public TextView floorplanText;
    public ImageView roomTypeIcon;

    public ImageLoader imageLoader;
    /**
     * Filled by the loader callback with one entry per device number, each {"coordinates":
     * [latitude, longitude]}; it stays null until the first cursor arrives, and in that case
     * saveRoom sends an empty object.
     */
    public JSONObject devices;
    public Activity activity;
    /**
     * Set once finishWithDialog schedules the delayed navigation, so later calls do nothing.
     */
    public boolean finishing = false;

    public static boolean isFinishing(GuideFragment fragment) {
        return fragment.finishing;
    }

    public static Room getRoom(GuideFragment fragment) {
        return fragment.room;
    }

    public static boolean isFromGuide(GuideFragment fragment) {
        return fragment.fromGuide;
    }

    public static Activity getHostActivity(GuideFragment fragment) {
        return fragment.activity;
    }

    /**
     * Creates a new fragment for the given room.
     *
     * @param room the room to add or edit
     * @param fromGuide whether the fragment is opened from the application guide
     * @return the new fragment
     */
    public static GuideFragment newInstance(Room room, boolean fromGuide) {
        GuideFragment fragment = new GuideFragment();

        // c reads these back under the same "room" and "fromGuide" keys, so renaming one side
        // breaks the other.
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        args.putBoolean("fromGuide", fromGuide);
        fragment.m(args);

        return fragment;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    /** {@inheritDoc} */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Uses the white layout when the preference keyed by the enableWhite string is true; both
        // layouts must contain the view ids looked up below.
        if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_fragment_room_add, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_room_add, container, false);
        }

        // Guide mode shows its own title and save button and hides the plain one; onClick routes
        // both ids to save().
        if(fromGuide) {
            view.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.saveFromGuide).setOnClickListener(this);
            view.findViewById(R.id.save).setVisibility(View.GONE);
        }

        ((Button) view.findViewById(R.id.save)).setOnClickListener(this);
        EditText roomName = (EditText) view.findViewById(R.id.roomName);
        roomName.addTextChangedListener(new RoomNameWatcher(this));

        floorplanText = (TextView) view.findViewById(R.id.roomFloorplanTxt);
        floorplanText.setOnClickListener(this);
        roomTypeIcon = (ImageView) view.findViewById(R.id.roomTypeTxt);
        roomTypeIcon.setOnClickListener(this);

        elanText = (TextView) view.findViewById(R.id.selectElan);
        elanText.setOnClickListener(this);
        // A room with a key already exists, so its address selector is greyed out and disabled and
        // its houseId cannot be changed here.
        if(room.key != null) {
            elanText.setTextColor(Color.GRAY);
            elanText.setEnabled(false);
        }

        floorplanImage = (NetworkImageView) view.findViewById(R.id.roomFloorplan);

        if (room == null) {
            return view;
        }

        roomName.setText(room.label);

        // Defaulting to misc gives the icon lookup here and getDisplayName in saveRoom a non-null
        // type.
        if(room.type == null) {
            room.type = Room.RoomType.misc;
        }
        // Index 1 of the icon array is used both here and in handleAction, so the icon stays the
        // same after a new pick.
        roomTypeIcon.setImageDrawable(z().getDrawable(ResourceMapper.getRoomIcons(room.type)[1]));

        elanText.setText(room.houseId);

        if (floorplan != null) {
            floorplanText.setText(floorplan.username);
            floorplanImage.setImageUrl(floorplan.password, imageLoader);
        }

        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        activity = h();
        if (m().containsKey("fromGuide")) {
            fromGuide = m().getBoolean("fromGuide");
        }
        // Floorplan images load through CloudRequestManager's request queue, with a BitmapLruCache
        // constructed with 3.
        imageLoader = new ImageLoader(CloudRequestManager.INSTANCE.queue, new BitmapLruCache(3));

        roomTypes = RoomTypeTable.getAllNames();
        room = (Room) m().getSerializable("room");
        floorplans = FloorplanTable.getAll();

        // Links the room to the first floorplan whose name equals room.imageUrl; with no match,
        // floorplan stays null and no image is shown.
        if (room.imageUrl != null) {
            for (Account floorplan : floorplans) {
                if (floorplan.username.equals(room.imageUrl)) {
                    this.floorplan = floorplan;
                    break;
                }
            }
        }
    }

    /**
     * Starts the finishing session dialog. When activity is set and H() is true, it sets finishing
     * and schedules GuideNavigationTask after 3000 ms. Otherwise it stops the session at once and
     * navigates: to the scene step in guide mode, or else to ActivityRoomSettings with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void finishWithDialog() {
        if(!finishing) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, t(), "finishDialog", false);
            if(activity != null && H()) {
                Log.e(GuideFragment.class.toString(), "finishDialogIf");
                finishing = true;
                new Handler().postDelayed(new GuideNavigationTask(this), 3000);
            }else{
                Log.e(GuideFragment.class.toString(), "finishDialogElse");
                SessionManager.INSTANCE.stopSession();
                if(fromGuide) {
                    ((ActivityApplicationGuide) h()).showSceneStepFragment();
                } else {
                    a(new Intent(h(), ActivityRoomSettings.class).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        }
    }

    /**
     * validateRoom returns true on failure, so saveRoom runs only when every check passes.
     */
    public void save() {
        if (!validateRoom()) {
            saveRoom(room);
        }
    }

    /**
     * Returns true and shows a toast at the first failed check: an empty trimmed label, a label
     * already used by another room, or no selected address. Example: an existing "Kitchen" with
     * key a and this room labelled " kitchen " with key b fails as a duplicate, while the same
     * label with key a passes because it is the room itself.
     */
    public final boolean validateRoom() {
        if (TextUtils.isEmpty(room.label.trim())) {
            Toast.makeText(h(), R.string.hintForRoom, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            List<Room> rooms = RoomTable.getAll();
            for (Room existingRoom : rooms) {
                if (existingRoom.label.equalsIgnoreCase(room.label.trim()) &&
                        !existingRoom.key.equals(room.key)) {
                    Toast.makeText(h(), R.string.nameExist, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }

        if (TextUtils.isEmpty(room.houseId) || room.houseId == null) {
            Toast.makeText(h(), R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
            case R.id.saveFromGuide:
                save();
                break;

            case R.id.roomTypeTxt:
                // The chosen name comes back through handleAction with ActionKey.roomType.
                StringPickerFragment roomTypePicker = StringPickerFragment.newInstance(roomTypes, ActionKey.roomType);
                roomTypePicker.setCallback((ActionHandler) this);
                roomTypePicker.a(t(), "picker");
                break;

            case R.id.roomFloorplanTxt:
                // Names are built in floorplans order; handleAction maps the chosen name back to
                // its Account.
                String[] floorplanNames = new String[floorplans.length];
                int i = 0;
                for (Account floorplan : floorplans) {
                    floorplanNames[i++] = floorplan.username;
                }
                StringPickerFragment floorplanPicker = StringPickerFragment.newInstance(floorplanNames, ActionKey.floorplans);
                floorplanPicker.setCallback((ActionHandler) this);
                floorplanPicker.a(t(), "picker");
                break;

            case R.id.selectElan:
                // Devices of type "rf" are listed as "ip:port"; the chosen string becomes
                // room.houseId and the host of the save URL.
                List<Device2> devices = ElanDao.getSelectedByElanType("rf");
                String[] devicesStr = new String[devices.size()];
                int k = 0;
                for(Device2 device: devices) {
                    devicesStr[k++] = device.ip+":"+device.port;
                }
                StringPickerFragment elanPicker = StringPickerFragment.newInstance(devicesStr, ActionKey.elanList);
                elanPicker.setCallback((ActionHandler) this);
                elanPicker.a(n(), "picker");
                break;
        }
    }

    public final void saveRoom(Room room) {
        SessionManager.INSTANCE.startSession(R.string.addRoomDialog, t(), "waitDialog");
        h().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        try {
            JSONObject obj = new JSONObject();
            // Only existing rooms send an id; a new room omits it.
            if (room.key != null) {
                obj.put("id", room.key);
            }
            JSONObject roomInfo = new JSONObject();
            roomInfo.put("label", room.label.trim());
            roomInfo.put("type", room.type.getDisplayName());
            obj.put("room info", roomInfo);

            if (floorplan != null) {
                JSONObject floorplanObj = new JSONObject();
                floorplanObj.put("image", floorplan.username);
                obj.put("floorplan", floorplanObj);
            } else {
                obj.put("floorplan", JSONObject.NULL);
            }
            obj.put("devices", devices == null ? new JSONObject() : devices);

            String url = "http://" + this.elanText.getText().toString() + "/api/rooms";
            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, obj, url, this, this, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in saveRoom and removed in onErrorResponse and T.
     */
    public BroadcastReceiver loadingReceiver = new DataUpdateReceiver(this);

    @Override
    public void U() {
        super.U();
        // Loader id 0 is created only if none exists, so repeated U calls reuse it; T destroys the
        // same id.
        if (u().b(0) == null) {
            u().a(0, null, this);
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return RoomDeviceTable.loaderForRoomCoords(h(), room.key);
    }

    @Override
    public void a(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // Each delivery rebuilds devices from scratch; an empty cursor yields an empty object,
        // which is still sent.
        devices = new JSONObject();
        try {
            if (data.moveToFirst()) {
                do {
                    LocationItem device = RoomDeviceTable.fromCursorPosition(data);
                    JSONArray array = new JSONArray();
                    array.put(device.latitude);
                    array.put(device.longitude);
                    JSONObject obj = new JSONObject();
                    obj.put("coordinates", array);
                    // Entries are keyed by device number, so when two rows share a number only the
                    // later one remains.
                    devices.put(device.deviceNumber, obj);

                } while (data.moveToNext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAction(ActionHandler.ActionKey action, Object param) {
        switch (action) {
            case roomType:
                room.type = Room.RoomType.fromNameOrLabel((String) param);
                roomTypeIcon.setImageDrawable(z().getDrawable(ResourceMapper.getRoomIcons(room.type)[1]));
                break;

            case floorplans:
                // Picks the floorplan whose name equals the chosen string; without a match, the
                // previous choice stays.
                for (Account floorplan1 : floorplans) {
                    if (floorplan1.username.equals(param)) {
                        floorplan = floorplan1;
                        break;
                    }
                }
                floorplanText.setText(floorplan.username);
                floorplanImage.setImageUrl(floorplan.password, imageLoader);
                break;

            case elanList:
                // Both are set because validateRoom checks houseId while saveRoom builds the URL
                // from the displayed text.
                room.houseId = ((String) param);
                elanText.setText((String) param);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Closes the wait dialog whatever the outcome.
        SessionManager.INSTANCE.stopSession();
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                // A 401 with a body is decoded as Latin-1 and its parsed error code is checked:
                // only code 2 shows the admin message, and other codes show nothing. A 401 without
                // a body always shows it, and any other status shows cannotAddRoom.
                case 401:
                    if (response.data != null) {
                        String msg = CommonUtils.bytesToLatin1String(response.data);
                        int code = CloudRequestManager.parseErrorCode(msg);

                        if (code == 2) {
                            Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    Toast.makeText(h(), R.string.cannotAddRoom, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(this.activity, R.string.cannotAddRoom, Toast.LENGTH_SHORT).show();
        }
        // unregisterReceiver throws when the receiver is not registered, so failures here are
        // ignored.
        try {
            h().unregisterReceiver(loadingReceiver);
        } catch (Exception ee) {}
    }

    @Override
    public void onResponse(JSONObject response) {
        // On success, a configuration request for the rooms at room.houseId goes to
        // RequestService, but only while IS_WEBSOCKET_CONNECTED is false; the wait dialog is not
        // stopped here.
        if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
            h().startService(new Intent(h(), RequestService.class).
                    putExtra("requestType", RequestService.RequestType.configuration).
                    putExtra("url", "http://" + room.houseId + "/api/rooms"));
        }
    }

    /**
     * Left empty; picker results are handled in handleAction.
     */
    @Override
    public void handleActions(ActionKey action, Object... params) {

    }

    @Override
    public void T() {
        super.T();
        // Stops any open session and drops loadingReceiver, ignoring the IllegalArgumentException
        // thrown when it is not registered. It then destroys loader 0, which was created in U.
        SessionManager.INSTANCE.stopSession();
        try {
            h().unregisterReceiver(loadingReceiver);
        } catch (IllegalArgumentException ignored) {}
        u().a(0);
    }

    /**
     * Left empty, so devices keeps its last contents when the loader resets.
     */
    @Override
    public void a(android.support.v4.content.Loader<Cursor> loader) {

    }
}
