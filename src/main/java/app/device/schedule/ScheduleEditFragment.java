/*
 * Lets the user set up a device schedule: a name, an elan entry, a set of devices of one kind and
 * a list of per-mode settings. It then passes the schedule on to the time schedule activity. The
 * schedule is either loaded from DeviceScheduleTable, by the "schedule_id" argument or by the
 * autoshId of a passed schedule, or created fresh, and isNew records which. The device picker
 * reports back through handleAction, which may rebuild the schedule for a new device kind and
 * resets the ModeAdapter. saveSchedule checks the name, devices, elan and per-elan limit before
 * starting the next screen.
 */
package app.device.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.view.RoundRect;

import java.util.ArrayList;
import java.util.List;

import app.callback.ActionHandler;
import app.callback.IntListener;
import app.callback.Tag;
import app.database.DeviceScheduleTable;
import app.database.ElanDao;
import app.device.Device;
import app.device.Device2;
import app.device.Schedule;
import app.dialog.NameTextWatcher;
import app.picker.DevicePickerFragment;
import app.picker.StringPickerFragment;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.ServerLimits;

public class ScheduleEditFragment extends android.support.v4.app.Fragment implements Tag, ActionHandler, View.OnClickListener {

    /**
     * Devices chosen for the schedule; filled from a stored schedule in initViews, replaced by the
     * picker result in handleAction, and written to schedule.devices on save.
     */
    public List<Device> devices = new ArrayList<>();
    public EditText nameEdit;
    public ListView listView;
    public ModeAdapter adapter;
    /**
     * Schedule being edited; always non-null after c runs, since every branch there either loads
     * or creates one.
     */
    public Schedule schedule;
    public IntListener callbacks;
    /**
     * Kind shared by all picked devices; it decides which settings ModeAdapter shows and how each
     * row is drawn.
     */
    public Device.DeviceKind deviceType;
    public TextView elanText;
    /**
     * True unless a stored schedule was found; set again when picked devices change kind, which
     * makes handleAction build a fresh Schedule and makes save enforce the schedule limit.
     */
    public boolean isNew = true;
    public boolean fromGuide = false;
    public TextView cloudDeviceText;

    /**
     * Only "schedule_id" is put in the bundle here; the "fromGuide" and "deviceSchedule" keys read
     * in c come from elsewhere.
     */
    public static ScheduleEditFragment newInstance(String scheduleId) {
        ScheduleEditFragment fragment = new ScheduleEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("schedule_id", scheduleId);
        fragment.m(arguments);
        return fragment;
    }

    @Override
    public void c(Bundle savedState) {
        super.c(savedState);

        // A passed schedule is taken first; if an id is also given, the lookup below replaces it.
        if (m().containsKey("fromGuide")) {
            fromGuide = m().getBoolean("fromGuide");
            schedule = (Schedule) m().getSerializable("deviceSchedule");
        }

        String id = m().getString("schedule_id");
        if (id != null) {
            schedule = DeviceScheduleTable.getByServerId(id);
            isNew = false;
            // An id with no stored match falls back to a new, unsaved schedule.
            if (schedule == null) {
                schedule = new Schedule();
                isNew = true;
                // When the cloud is connected a new schedule starts active, which makes save take
                // the mac from the elan text instead of storing a description.
                if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                    schedule.active = true;
                }
            } else {
                // The stored device array is copied to targets only when it has entries.
                if (schedule.devices.length > 0) {
                    schedule.targets = schedule.devices;
                }
            }
        } else {
            if (schedule == null) {
                schedule = new Schedule();
                if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                    schedule.active = true;
                }
            } else if (schedule.autoshId != null) {
                Schedule stored = DeviceScheduleTable.getByServerId(schedule.autoshId);
                if (stored != null) {
                    schedule = stored;
                    isNew = false;
                    if (schedule.devices.length > 0) {
                        schedule.targets = schedule.devices;
                    }
                }
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v;
        // The white theme flag chooses between two layout sets; the same check is repeated for
        // header, footer and rows.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            v = inflater.inflate(R.layout.white_frag_device_schedule_list, container, false);
        } else {
            v = inflater.inflate(R.layout.frag_device_schedule_list, container, false);
        }

        listView = (ListView) v.findViewById(android.R.id.list);
        // initViews runs before the visibility check below because it fills devices from an
        // existing schedule.
        initViews(v);

        View header;
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            header = inflater.inflate(R.layout.white_device_schedule_add_list_header, listView, false);
        } else {
            header = inflater.inflate(R.layout.device_schedule_add_list_header, listView, false);
        }
        ((TextView) header.findViewById(R.id.title)).setText(a(R.string.functionScene));
        View footer;
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            footer = inflater.inflate(R.layout.white_heat_temp_schedule_add_footer, listView, false);
        } else {
            footer = inflater.inflate(R.layout.heat_temp_schedule_add_footer, listView, false);
        }
        // The footer's next button reaches saveSchedule through onClick.
        footer.findViewById(R.id.next).setOnClickListener(this);
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        // Only an existing schedule gets its settings list now; a new one waits for handleAction
        // to supply devices and a kind.
        if (!isNew) {
            if (schedule.devices != null) {
                adapter = new ModeAdapter(h(), schedule.settings);
                listView.setAdapter(adapter);
            }
        }

        // The settings list stays hidden until at least one device is chosen.
        if (devices.size() < 1) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        if (fromGuide) {
            v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
        }
        return v;
    }

    public void initViews(View v) {
        nameEdit = (EditText) v.findViewById(R.id.device_schedule_name);
        nameEdit.setText(schedule.label);
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        elanText = (TextView) v.findViewById(R.id.elan);
        elanText.setText(schedule.description);
        elanText.setOnClickListener(ScheduleEditFragment.this);
        // The elan and cloud device fields are greyed out and locked once the schedule has an
        // autoshId.
        if (schedule.autoshId != null) {
            elanText.setTextColor(Color.GRAY);
            elanText.setEnabled(false);
        }
        cloudDeviceText = (TextView) v.findViewById(R.id.selectCloudDevice);
        cloudDeviceText.setOnClickListener(this);
        if (schedule.autoshId != null) {
            cloudDeviceText.setTextColor(Color.GRAY);
            cloudDeviceText.setEnabled(false);
        }
        // For an active schedule with a mac, the elan text becomes "label - mac", the same form
        // that saveSchedule later splits at " - ".
        if (!TextUtils.isEmpty(schedule.mac) && schedule.active) {
            Device2 elan = ElanDao.getByMac(schedule.mac, schedule.active);
            elanText.setText(String.format("%s - %s", elan.label, ElanDao.getByMac(schedule.mac, schedule.active).mac));
        }
        TextView device = (TextView) v.findViewById(R.id.device_schedule);
        if (isNew) {
            device.setText(a(R.string.select_devices));
        } else {
            if (schedule.devices != null) {
                // deviceType comes from the stored schedule so the adapter filters and draws rows
                // for the right kind.
                devices = Schedule.asList(schedule.devices);
                device.setText(Schedule.joinNames(devices));
                deviceType = schedule.type;
            } else {
                device.setText(a(R.string.select_devices));
            }
        }
        device.setOnClickListener(new ElanClickListener(this, device));
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // callbacks stays null when the host activity does not implement IntListener.
        if (activity instanceof IntListener) {
            callbacks = (IntListener) activity;
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... actions) {
    }

    /**
     * Takes the device list chosen in the picker; the cast needs an ArrayList, and any exception
     * is caught below after devices has already been cleared.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleAction(ActionKey key, Object action) {
        // Cleared first, so a null or empty result leaves no devices and hides the list.
        devices.clear();
        try {
            if (action != null && ((ArrayList<Device>) action).size() > 0) {
                devices = (ArrayList<Device>) action;
                String deviceNames = "";
                for (Device device : devices) {
                    deviceNames += device.label + ", ";
                    // A device whose kind differs from the current deviceType sets isNew;
                    // deviceType ends up as the kind of the last device. Example: starting with no
                    // kind and picking two dimmers, the first one sets isNew.
                    if (Device.DeviceKind.parseModelCode(device.productType) != deviceType) {
                        isNew = true;
                    }

                    deviceType = Device.DeviceKind.parseModelCode(device.productType);
                }
                if (devices.size() != 0) {
                    // Drops the trailing separator: "A, B, " becomes "A, B".
                    deviceNames = deviceNames.substring(0, deviceNames.lastIndexOf(", "));
                }
                ((TextView) E().findViewById(R.id.device_schedule)).setText(deviceNames);
                listView.setVisibility(View.VISIBLE);
                if (devices.size() < 1) isNew = !isNew;

                // A new Schedule for the kind resets the settings but keeps autoshId, label,
                // active and mac, so the schedule's identity and elan choice survive a change of
                // kind.
                if (isNew) {
                    if (schedule != null) {
                        Schedule newSchedule = new Schedule(deviceType);
                        newSchedule.autoshId = schedule.autoshId;
                        newSchedule.label = schedule.label;
                        newSchedule.active = schedule.active;
                        newSchedule.mac = schedule.mac;
                        schedule = newSchedule;
                    } else {
                        schedule = new Schedule(deviceType);
                    }
                }
                adapter = new ModeAdapter(h(), schedule.settings);
                listView.setAdapter(adapter);
            } else {
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.elan:
                // Lists "rf" elans; cloud entries show as "label - mac", the others as "ip:port",
                // in the same order as the stored list.
                List<Device2> devices2 = ElanDao.getSelectedByElanType("rf");
                String[] elans = new String[devices2.size()];
                for (int i = 0; i < devices2.size(); i++) {
                    if (devices2.get(i).fromCloud) {
                        elans[i] = devices2.get(i).label + " - " + devices2.get(i).mac;
                    } else {
                        elans[i] = devices2.get(i).ip + ":" + devices2.get(i).port;
                    }
                }

                // The chosen entry is delivered to ElanCallback, not to this fragment.
                final StringPickerFragment picker = StringPickerFragment.newInstance(elans, ActionKey.elanList);
                picker.setCallback(new ElanCallback(this));
                picker.a(t(), "picker");
                break;
            case R.id.next:
                saveSchedule();
                break;
        }
    }

    /**
     * Opens the device picker with the current device numbers, kind, description and mac; its
     * result comes back to handleAction through setCallback(this).
     */
    public final void showModePicker(TextView v) {
        ArrayList<String> devicesNumbers = new ArrayList<>();
        try {
            for (Device device : devices) {
                devicesNumbers.add(device.deviceNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DevicePickerFragment picker = DevicePickerFragment.newInstance(devicesNumbers, deviceType, schedule.description, schedule.mac);
        picker.setCallback(this);
        picker.a(t(), "picker");
    }

    // Hook run right before the time schedule screen is opened; nothing to do here.
    public void prepareForNextStep() {
    }

    /**
     * Checks run in order, and each failure shows a toast and returns without starting the next
     * screen.
     */
    public void saveSchedule() {
        schedule.label = nameEdit.getText().toString();
        if (schedule.label.length() < 1) {
            Toast.makeText(h(), R.string.nameError, Toast.LENGTH_SHORT).show();
            return;
        }

        if (schedule.label.length() > 0) {
            // The name must be unique, ignoring case, among stored schedules other than this one,
            // matched by autoshId.
            for (Schedule sched : DeviceScheduleTable.getAll()) {
                if (sched.label.equalsIgnoreCase(schedule.label) && !sched.autoshId.equals(schedule.autoshId)) {
                    Toast.makeText(h(), R.string.nameExist, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // schedule.devices is assigned before the empty check, so it is updated even when save
        // stops there.
        schedule.devices = Schedule.toArray(devices);
        if (devices.size() < 1) {
            Toast.makeText(h(), R.string.no_device_schedule, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(elanText.getText())) {
            Toast.makeText(h(), a(R.string.selectElan), Toast.LENGTH_SHORT).show();
            return;
        }

        // An inactive schedule without a description takes the elan text as its description.
        if (!schedule.active && schedule.description == null) {
            schedule.description = elanText.getText().toString();
        }
        if (schedule.active && schedule.mac == null) {
            if (!TextUtils.isEmpty(elanText.getText().toString())) {
                // Keeps the text after the first " - ": "Hall - AA:BB" gives "AA:BB". Without " -
                // ", indexOf gives -1, so the text from index 2 onward is kept.
                schedule.mac = elanText.getText().toString().substring(elanText.getText().toString().indexOf(" - ") + 3);
            }
        }

        // The limit is counted per elan, keyed by mac when present, otherwise by description, and
        // applies only to new schedules.
        if (!TextUtils.isEmpty(schedule.mac)) {
            if (DeviceScheduleTable.getByElanIp(schedule.mac).size() >= ServerLimits.getAutomatSchedulesMax() && isNew) {
                Toast.makeText(h(), a(R.string.maxSchedules, "" + ServerLimits.getAutomatSchedulesMax()), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (DeviceScheduleTable.getByElanIp(schedule.description).size() >= ServerLimits.getAutomatSchedulesMax() && isNew) {
                Toast.makeText(h(), a(R.string.maxSchedules, "" + ServerLimits.getAutomatSchedulesMax()), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Runs just before the intent is started, after every check has passed.
        prepareForNextStep();

        // The next activity receives the schedule, its autoshId and the guide flag.
        a(new Intent(h(), ActivityDeviceTimeSchedule.class)
                .putExtra("deviceSchedule", schedule)
                .putExtra("scheduleId", schedule.autoshId)
                .putExtra("fromGuide", fromGuide));
    }

    /**
     * Static accessors give other classes of the package read access to this fragment's state.
     */
    public static Schedule getSchedule(ScheduleEditFragment x) {
        return x.schedule;
    }

    public static TextView getElanText(ScheduleEditFragment x) {
        return x.elanText;
    }

    public static Device.DeviceKind getDeviceType(ScheduleEditFragment x) {
        return x.deviceType;
    }

    /**
     * Lists the schedule's settings, one row per mode, drawn according to the fragment's
     * deviceType.
     */
    class ModeAdapter extends BaseAdapter {
        public final ScheduleEditFragment fragment = ScheduleEditFragment.this;
        public LayoutInflater inflater;
        public Schedule.Setting[] modes;
        /**
         * Index read and written only through the static accessors below; getView does not use it.
         */
        public int selectedPosition = 0;

        public static void setSelectedPosition(ModeAdapter x, int selectedPosition) {
            x.selectedPosition = selectedPosition;
        }

        public static int getSelectedPosition(ModeAdapter x) {
            return x.selectedPosition;
        }

        public ModeAdapter(Context context, Schedule.Setting[] st) {
            inflater = LayoutInflater.from(context);
            Schedule.Setting[] modess = st;
            // For dimming, rgb and white kinds, the setting with index 1 is dropped; the copy is
            // one entry shorter, so exactly one setting is expected to have index 1.
            if (deviceType == Device.DeviceKind.diming_type ||
                    deviceType == Device.DeviceKind.rgb ||
                    deviceType == Device.DeviceKind.white) {
                st = new Schedule.Setting[modess.length - 1];
                int k = 0;
                for (int i = 0; i < modess.length; i++) {
                    if (modess[i].index != 1) {
                        st[k] = modess[i];
                        k++;
                    }
                }
            }
            this.modes = st;

        }

        @Override public int getCount() { return modes.length; }
        @Override public Schedule.Setting getItem(int position) { return modes[position]; }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            if (v == null) {
                if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
                    v = inflater.inflate(R.layout.white_device_schedule_add_mode_item, parent, false);
                } else {
                    v = inflater.inflate(R.layout.device_schedule_add_mode_item, parent, false);
                }
            }
            final Schedule.Setting s = getItem(position);

            TextView modeText = (TextView) v.findViewById(R.id.mode);

            // The mode name is looked up by setting index and device kind, then shown in upper
            // case.
            modeText.setText(a(ResourceMapper.getDeviceModeStringRes(s.index, deviceType)).toUpperCase());
            // The bottom divider shows only on the last row; it is set both ways because row views
            // are reused.
            if (position == modes.length - 1) {
                v.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.viewBottom).setVisibility(View.GONE);
            }

            final RoundRect modeColor = (RoundRect) v.findViewById(R.id.mode_color);

            final TextView minText = (TextView) v.findViewById(R.id.mode_min);

            if (deviceType == Device.DeviceKind.rgb || deviceType == Device.DeviceKind.white) {
                // Levels stored as 0–255 are shown as percent: "128" gives 128/255·100 = 50.2,
                // rounded to 50.
                minText.setText(String.valueOf((int) Math.round((Integer.parseInt(s.label) / 255.0) * 100.0)));
            } else {
                minText.setText(s.label);
            }

            if (deviceType == Device.DeviceKind.diming_type || deviceType == Device.DeviceKind.rgb || deviceType == Device.DeviceKind.white) {
                minText.setVisibility(View.VISIBLE);
                if (deviceType == Device.DeviceKind.diming_type) {
                    modeColor.setVisibility(View.GONE);
                } else if (deviceType == Device.DeviceKind.white) {
                    modeColor.setVisibility(View.VISIBLE);
                    int c = colorForLevel(s.white);
                    modeColor.setPaintColor(Color.argb(255, Color.red(c),Color.green(c),Color.blue(c)));
                } else {
                    modeColor.setVisibility(View.VISIBLE);
                    modeColor.setPaintColor(Color.argb(255, s.red, s.green, s.blue));
                }
                // Only settings with index 2 to 5 get click listeners for editing level and
                // colour.
                if (s.index == 5 || s.index == 2 || s.index == 3 || s.index == 4){
                    minText.setOnClickListener(new ColorPickerClickListener(this, s, minText, modeColor));
                    modeColor.setOnClickListener(new ColorModeClickListener(this, s, minText, modeColor));
                }
            } else {
                minText.setVisibility(View.GONE);
                modeColor.setVisibility(View.GONE);
            }


            ImageView modeImg = (ImageView) v.findViewById(R.id.mode_icon);

            // The icon is set but always hidden.
            modeImg.setImageResource(ResourceMapper.getDeviceModeIcons(deviceType)[0]);
            modeImg.setVisibility(View.GONE);

            return v;
        }

        // Maps a white channel level to the colour shown in the preview.
        public int colorForLevel(int state) {
            // The level is clamped to 10–245, then inverted to 245 − level, giving 0–235; a high
            // level maps to the start of the table. Example: level 245 gives 0 and the first
            // entry; level 128 gives 117 and entry 14.
            if (state > 245) state = 245;
            if (state < 10) state = 10;

            state = (255 - state) - 10;

            int[] colors = {-1473228, -1275082, -1208521, -1075910,
                    -942788, -744641, -742847, -1003454, -1263805,
                    -1524156, -1653946, -1914554, -1913270, -1781682,
                    -1650351, -1453226, -1387431, -1190048, -1386383, -2240386,
                    -858465, -924000, -791629, -659255, -461610,
                    -329756, -131852, -66059, -1, -1};

            // Entry 0 covers values below 9; entry i covers 8i to 8i+8, and the first match wins.
            // Values past entry 28's range, such as 235 from level 10, reach the last entry.
            for (int i = 0; i< colors.length; i++ ) {
                if (i == 0) {
                    if (state < 9) {
                        return colors[i];
                    }
                } else if (i >= colors.length - 1) {
                    return colors[i];
                } else if (i < colors.length - 1) {
                    if (state >= i * 8 && state <= (i + 1) * 8) {
                        return colors[i];
                    }
                }
            }

            return 0;
        }
    }

}
