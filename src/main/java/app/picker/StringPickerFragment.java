/*
 * Shows a list dialog whose entries and kind come from the argument bundle, and reports the tapped
 * entry to an ActionHandler set through setCallback. newInstance stores the strings and the
 * ActionKey. c reads them back, loading rooms for findRooms and resetting unreachable for
 * elanList, and n picks a title and adapter by kind. The inner adapter draws each row by kind and,
 * for elanList, records entries whose device is not connected in unreachable, which onClick then
 * refuses with a toast. Without a callback, taps do nothing and a cancel reports nothing.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.callback.ActionHandler;
import app.database.ElanDao;
import app.database.RoomTable;
import app.device.Device;
import app.device.Device2;
import app.device.Room;
import app.device.Scene;
import app.util.Preferences;
import app.util.ResourceMapper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for picking one entry from a list of strings,
 * the picked entry is passed to the ActionHandler callback
 */
public class StringPickerFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Stays null until setCallback is called, and both onClick and onCancel check it before use.
     */
    public ActionHandler callback;
    public String[] items;
    public ActionHandler.ActionKey type;
    /**
     * Filled only for findRooms. The adapter reads it by row position, so entry i has to describe
     * items[i].
     */
    public List<Room> rooms = new ArrayList<>();
    /**
     * Holds entries whose controller was found not connected while the adapter drew their row, so
     * an entry can only land here once its row has been drawn.
     */
    public List<String> unreachable = new ArrayList<>();


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        type = (ActionHandler.ActionKey) m().getSerializable("type");
        items = m().getStringArray("data");
        if (type == ActionHandler.ActionKey.findRooms) {
            if (items != null && items.length > 0) {
                // Takes the part after the first semicolon of the first entry as the address, so
                // for "x;y" the rooms come from RoomTable.getByElanIp("y"). Only the first entry
                // decides which rooms load.
                String ip = items[0].split(";")[1];
                rooms = RoomTable.getByElanIp(ip);
            }
        }

        if (type == ActionHandler.ActionKey.elanList) {
            // Each creation starts with an empty list, since getView refills it as rows are drawn.
            unreachable.clear();
        }
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(h(), R.style.MaterialDialog);
        switch (type) {
            case deviceType:
                builder.b(R.string.selectProductType);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;
            case roomType:
                builder.b(R.string.selectProductType);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;

            case cameraType:
                builder.b(R.string.selectProductType);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;

            case contactType:
                builder.b(R.string.selectProductType);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;

            case iconSceneType:
                builder.b(R.string.selectProductType);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;

            // These cases set only a title and pass no adapter. The items still reach the builder
            // through the call after the switch.
            case eleType:
                builder.b(R.string.energySelectTarif);
                break;
            case energyUsedDevices:
                builder.b(R.string.energyUsedDevicesList);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;
            case led:
                builder.b(R.string.led);
                break;
            case rooms:
                builder.b(R.string.selectRoom);
                break;
            case days:
                builder.b(R.string.day);
                break;
            case floorplans:
                builder.b(R.string.selectFloorplan);
                break;
            case fileType:
                builder.b(R.string.selectFile);
                break;
            case findRooms:
                builder.b(R.string.selectRoom);
                // Passes a platform layout id, but getView inflates its own layout for any row
                // without a recycled view, so this id only feeds the ArrayAdapter constructor.
                builder.a(new StringPickerAdapter(h(), android.R.layout.simple_list_item_1, items), this);
                break;
            case currency:
                builder.b(R.string.currency);
                break;
            // elanList falls through to cloudDevice and shares its title and adapter.
            case elanList:
            case cloudDevice:
                builder.b(R.string.selectElan);
                builder.a(new StringPickerAdapter(h(), R.layout.frag_picker_list, items), this);
                break;
            default:
                builder.b(R.string.selectProductType);
        }
        // Runs for every type after the switch, so the raw items and this listener reach the
        // builder even where an adapter was passed above.
        builder.a(items, this);
        return builder.a();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only elanList reports a cancel, and it passes null as the picked value.
        if (type == ActionHandler.ActionKey.elanList && callback != null) {
            callback.handleAction(type, null);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // Entries that getView marked unreachable are refused with a toast and never reach the
            // callback.
            if (type == ActionHandler.ActionKey.elanList && unreachable.contains(items[which])) {
                Toast.makeText(h(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
                return;
            }
            // which is the tapped position in items, so the callback receives the entry string
            // itself.
            callback.handleAction(type, items[which]);
        }
    }

    /**
     * type must not be null, since n switches on it and a switch on a null enum throws
     * NullPointerException.
     */
    public static StringPickerFragment newInstance(String[] data, ActionHandler.ActionKey type) {
        StringPickerFragment frg = new StringPickerFragment();
        Bundle b = new Bundle();
        b.putStringArray("data", data);
        b.putSerializable("type", type);
        frg.m(b);
        return frg;
    }

    public void setCallback(ActionHandler callback) {
        this.callback = callback;
    }

    /**
     * Adapter showing picker entries with a text and an optional icon
     */
    private class StringPickerAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;


        public StringPickerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View v, ViewGroup p) {
            // Reuses a recycled row when one is given. Otherwise it inflates the energy layout for
            // energyUsedDevices and the picker layout for every other type, ignoring the resource
            // given to the constructor.
            v = v == null ? inflater.inflate(type == ActionHandler.ActionKey.energyUsedDevices ? R.layout.frag_energy_used_devices : R.layout.frag_picker_list, p, false) : v;

            if (type == ActionHandler.ActionKey.energyUsedDevices) {
                TextView id = (TextView) v.findViewById(R.id.energyId);
                TextView name = (TextView) v.findViewById(R.id.energyName);
                // This local TextView named type hides the field type inside this branch. The
                // field is reached elsewhere as StringPickerFragment.this.type.
                TextView type = (TextView) v.findViewById(R.id.energyType);

                String item = getItem(i);
                // Entries have the form id;name;type, so "7;Boiler;heat" fills the three fields
                // with 7, Boiler and heat.
                String[] data = item.split(";");
                id.setText(data[0]);
                name.setText(data[1]);
                type.setText(data[2]);

            } else {
                TextView tv = (TextView) v.findViewById(R.id.text);
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                // -1 marks no icon and hides the image below. Cases that set no text leave it
                // empty.
                int icon = -1;
                String text = "";
                switch (StringPickerFragment.this.type) {
                    case deviceType:
                        text = ResourceMapper.getDeviceTypeName(Device.DeviceIcon.fromLabel(getItem(i)));
                        // When the enableWhite preference is on, the row uses index 2 of the
                        // device icon array instead of index 0.
                        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
                            icon = ResourceMapper.getDeviceIcons(Device.DeviceIcon.fromLabel(getItem(i)))[2];
                        } else {
                            icon = ResourceMapper.getDeviceIcons(Device.DeviceIcon.fromLabel(getItem(i)))[0];
                        }
                        break;
                    case roomType:
                        text = ResourceMapper.getRoomName(Room.RoomType.fromNameOrLabel(getItem(i)));
                        // Room rows use index 1 of the room icon array.
                        icon = ResourceMapper.getRoomIcons(Room.RoomType.fromNameOrLabel(getItem(i)))[1];
                        break;

                    case cameraType:
                        text = ResourceMapper.getDeviceTypeName(Device.DeviceIcon.fromLabel(getItem(i)));
                        icon = R.drawable.kamera_venkovni_on;
                        break;

                    case contactType:
                        text = ResourceMapper.getDeviceTypeName(Device.DeviceIcon.fromLabel(getItem(i)));
                        icon = R.drawable.telefon_mala_ikona;
                        break;

                    case iconSceneType:
                        text = ResourceMapper.getSceneTypeName(Scene.SceneIcon.fromName(getItem(i)));
                        if (Preferences.INSTANCE.readBoolean(Application.getStringResource(R.string.enableWhite))) {
                            icon = ResourceMapper.getSceneIcons(Scene.SceneIcon.fromName(getItem(i)), false)[2];
                        } else {
                            icon = ResourceMapper.getSceneIcons(Scene.SceneIcon.fromName(getItem(i)), false)[0];
                        }

                        break;

                    case eleType:
                        text = getItem(i);
                        break;
                    case energyUsedDevices:
                        text = getItem(i);
                        break;

                    // These kinds return the row as inflated or recycled, without setting text or
                    // icon.
                    case led:
                        return v;
                    case rooms:
                        return v;
                    case days:
                        return v;
                    case floorplans:
                        return v;
                    case fileType:
                        text = getItem(i);
                        break;
                    case currency:
                        return v;
                    case findRooms:
                        // Labels and icons come from rooms by position rather than from the item
                        // string.
                        text = rooms.get(i).label;
                        icon = ResourceMapper.getRoomIcons(rooms.get(i).type)[1];
                        break;
                    case elanList:
                        String ip = getItem(i);
                        String append = "";
                        // Only entries with a colon are looked up. The part before the last colon
                        // is the address, so "host:9000" queries ElanDao with "host".
                        if (ip.contains(":")) {
                            ip = ip.substring(0, ip.lastIndexOf(":"));

                            Device2 elan = ElanDao.getByIp(ip);
                            // A controller not found in ElanDao counts as available. Only a found,
                            // unconnected one gets the unavailable suffix.
                            if (elan == null || elan.connected) {
                                append = "";
                            } else {
                                append = " - " + a(R.string.unavailable);
                                // The contains check keeps each entry in unreachable only once,
                                // even as rows are redrawn.
                                if (!unreachable.contains(getItem(i))) {
                                    unreachable.add(getItem(i));
                                }
                            }
                        }
                        text = getItem(i) + append;
                        break;
                    case cloudDevice:
                        text = getItem(i);
                        break;
                    default:
                        return v;
                }


                tv.setText(
                        text);
                // Rows whose case set no icon show text only.
                if (icon == -1) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);

                    iv.setImageResource(
                            icon);
                }
            }

            return v;
        }
    }


}
