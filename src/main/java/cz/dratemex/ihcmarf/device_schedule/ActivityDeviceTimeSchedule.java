/*
 * Lets the user edit a device's weekly time schedule in a DeviceScheduleTimeView and save it
 * either to the cloud or over HTTP to a local address held in the schedule. onCreate picks where
 * the schedule comes from using intent extras. Edit dialogs then report changes back through
 * handleScheduleAction, and the Save button turns the schedule into JSON with buildScheduleJson.
 * Each save shows a wait session and registers broadcast receivers, and onPause stops the session
 * and unregisters them. Static accessors at the end expose private state to the receiver, runnable
 * and listener helpers, each of which is built with this activity.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.util.SessionManager;
import app.device.schedule.TempScheduleDialog;
import app.device.schedule.AlterScheduleReceiver;
import app.device.schedule.ApplyScheduleRunnable;
import app.device.schedule.FailedSaveReceiver;
import app.device.schedule.GuideDialogClickListener;
import app.device.schedule.GuideDialogListener;
import app.device.schedule.ReloadReceiver;
import app.device.schedule.SaveErrorListener;
import app.device.schedule.SaveFailedRunnable;
import app.device.schedule.SaveSuccessListener;
import app.device.schedule.ScheduleBackRunnable;
import app.device.schedule.ScheduleErrorListener;
import app.device.schedule.ScheduleResponseListener;
import app.callback.ScheduleHandler;
import app.device.Device;
import app.device.Schedule;
import app.network.CloudRpcClient;
import app.network.CloudRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Registered as the click listener for the add, save and ok buttons, and passed as the edit
 * listener to TempScheduleDialog, so dialog edits arrive in handleScheduleAction.
 */
public class ActivityDeviceTimeSchedule extends ServiceAwareActivity implements ScheduleHandler {

    /**
     * Reset to false by scheduleRefresh; helpers read and set it through isPending and setPending.
     */
    private boolean pending = false;
    private Schedule schedule;
    /**
     * Payload of the latest cloud save. saveToCloud clears it first, so it stays null if building
     * the JSON fails.
     */
    private JSONObject scheduleJson;
    private ViewFlipper flipper;
    private Handler handler;
    /**
     * Set once finishActivity takes its delayed path, so repeated calls do nothing.
     */
    private boolean finishing = false;
    /**
     * Kept so onPause can cancel the pending SaveFailedRunnable.
     */
    private Runnable refreshRunnable;
    /**
     * Set to this in onCreate; finishActivity takes its else branch only while it is still null.
     */
    private Activity activity = null;
    private boolean openedFromGuide = false;
    private DeviceScheduleTimeView timeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        // The boolean preference picks between the white and the default layout; both must define
        // the same view ids.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_device_schedule_time);
        } else {
            setContentView(R.layout.activity_device_schedule_time);
        }
        activity = this;
        timeView = (DeviceScheduleTimeView) findViewById(R.id.time_schedule_view);
        setBackButton(R.string.back);

        // Without the extra, openedFromGuide stays false.
        if(getIntent().hasExtra("fromGuide")){
            openedFromGuide=getIntent().getBooleanExtra("fromGuide", false);
        }
        // Source precedence: a serialized schedule first, then a lookup by id, otherwise a new
        // empty schedule.
        if (getIntent().hasExtra("deviceSchedule")) {
            schedule = (Schedule) getIntent().getSerializableExtra("deviceSchedule");

            timeView.setDeviceSchedule(schedule);
        } else if (getIntent().hasExtra("scheduleId")) {
            // With an empty id nothing is loaded and schedule stays null until Save reads it back
            // from the view.
            if (!getIntent().getStringExtra("scheduleId").isEmpty()) {
                timeView.setDeviceScheduleById(getIntent().getStringExtra("scheduleId"));
                schedule = timeView.getDeviceSchedule();
            }
        } else {
            schedule = new Schedule();
            timeView.setDeviceSchedule(schedule);
        }
        // The flipper switches between two button pages; setFlipperPage shows child 0 or 1.
        flipper = (ViewFlipper) findViewById(R.id.AddAndSaveAndOk);
        View button = findViewById(R.id.add);
        button.setOnClickListener(this);
        button = findViewById(R.id.save);
        button.setOnClickListener(this);
        button = findViewById(R.id.ok);
        button.setOnClickListener(this);

        // On tablets the width of mainLayout is set on the first child of the content root.
        if (Application.isTablet()) {
            ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            parent = (ViewGroup) parent.getChildAt(0);
            Application.setChildWidth(parent, R.id.mainLayout);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The session, the pending refresh and all receivers are torn down together, so no
        // callback reaches a paused activity.
        SessionManager.INSTANCE.stopSession();
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        this.unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
    }

    @Override
    public void handleScheduleAction(ScheduleAction scheduleAction, Object... args) {
        // args are positional and cast without checks, so callers must send the layout each case
        // expects.
        switch (scheduleAction) {
            case deleteTimeSchedule:
                timeView.selectEntry((int) args[0], (int) args[1]);
                break;
            case addCurrentDaySchedule: {
                // Two args update one entry; three update an entry in a given day; four update
                // with -1 in place of args[1] and, 500 ms later, post ApplyScheduleRunnable with
                // args[1] and args[3]. When args[3] is -1, nothing at all is changed.
                if (args.length > 2) {
                    if (args.length > 3) {

                        if ((Integer) args[3] != -1) {
                            final int pickedBox = (int) args[1];
                            final int selectedBox = (int) args[3];
                            final int index = ((Integer) args[2]);
                            timeView.updateEntryInDay((Schedule.Slot) args[0], -1, index);
                            final Handler handler = new Handler();
                            handler.postDelayed(new ApplyScheduleRunnable(this, pickedBox, selectedBox), 500);
                        }
                        return;
                    }
                    timeView.updateEntryInDay((Schedule.Slot) args[0], (int) args[1], (int) args[2]);

                } else {
                    timeView.updateEntry((Schedule.Slot) args[0], (int) args[1]);
                }
            }
            break;
            case addNextDaySchedule: {
                // Day indices run 0 to 6 and wrap, so args[2] = 6 gives 7, which becomes 0.
                int index = ((int) args[2]) + 1;
                if (index == 7) {
                    index = 0;
                }
                Schedule.Day day = schedule.findDay(index);
                day.applySlot((Schedule.Slot) args[0], (int) args[1]);
                break;
            }
        }
    }

    /**
     * Posts SaveFailedRunnable after 5000 ms. Helpers reach it through triggerRefresh.
     */
    private void scheduleRefresh() {
        handler = new Handler();
        pending = false;
        refreshRunnable = new SaveFailedRunnable(this);
        handler.postDelayed(refreshRunnable, 5000);
    }


    /**
     * Two formats, chosen by schedule.active. Active (cloud) payloads use a numeric schedule_id,
     * modes shifted down by one for non-switch devices, plain labels for switch modes, mac and
     * schedule_type. Inactive payloads use a string id, object modes and type.
     */
    private JSONObject buildScheduleJson() throws JSONException {
        JSONObject scheduleJson = new JSONObject();
        if (schedule.autoshId != null) {
            String idName = "id";
            if (schedule.active) {
                idName = "schedule_id";
            }

            // parseLong throws on non-digit text. saveToCloud rewrites autoshId to digits before
            // this runs for active schedules.
            scheduleJson.put(idName, schedule.active ? Long.parseLong(schedule.autoshId) : schedule.autoshId);
        }
        scheduleJson.put("label", schedule.label);
        JSONObject jsonRoot = new JSONObject();
        for (Schedule.Setting setting : schedule.settings) {
            JSONObject jsonSettings = new JSONObject();
            String settingIndex = String.valueOf(setting.index);

            // cloud schedules number their modes from zero, except for switches
            if (schedule.type != Device.DeviceKind.switch_type && schedule.active) {
                // For example, setting index 3 becomes key "2".
                int index = Integer.parseInt((settingIndex));
                settingIndex = String.valueOf(index - 1);

            }

            // org.json keeps the object reference, so values put into jsonSettings afterwards
            // still appear under this key.
            jsonRoot.put(settingIndex, jsonSettings);
            if (schedule.type == Device.DeviceKind.diming_type) {
                // Dimming brightness goes under "brightness" for the cloud and "value" locally.
                // The label must parse as an int.
                jsonSettings.put(schedule.active ? "brightness" : "value", Integer.parseInt(setting.label));
                jsonRoot.put(settingIndex, jsonSettings);
            } else if (schedule.type == Device.DeviceKind.rgb) {
                jsonSettings.put("brightness", Integer.parseInt(setting.label));
                jsonSettings.put(schedule.active ? "red" : "R", setting.red);
                jsonSettings.put(schedule.active ? "green" : "G", setting.green);
                jsonSettings.put(schedule.active ? "blue" : "B", setting.blue);
            } else if (schedule.type == Device.DeviceKind.white) {
                jsonSettings.put("brightness", Integer.parseInt(setting.label));
                jsonSettings.put("white", setting.white);

            } else if (schedule.type == Device.DeviceKind.switch_type && Integer.parseInt(settingIndex) == 2) {
                jsonSettings.put("value", setting.label);
                jsonRoot.put(String.valueOf(0), schedule.active ? setting.label : jsonSettings);
            } else {
                jsonSettings.put("value", setting.label);
                jsonRoot.put(String.valueOf(settingIndex), schedule.active ? setting.label : jsonSettings);
            }
        }
        scheduleJson.put("modes", jsonRoot);

        JSONObject jsonDay = new JSONObject();
        for (Schedule.Day day : schedule.days) {
            JSONArray jsonArray = new JSONArray();
            for (Schedule.Slot slot : day.slots) {
                // This mirrors the setting-key shift above so that slot modes point at mode keys.
                // For example, cloud dimming mode 1 becomes 0.
                int mode = slot.mode;
                if (schedule.type != Device.DeviceKind.switch_type && schedule.active) {
                    mode--;
                }
                // keep the duration in line with the slot's start and end
                if ((slot.duration == 0) || ((slot.duration != (slot.endMin - slot.startMin)))) {
                    // This writes into the slot itself. For example, startMin 480 and endMin 600
                    // give a duration of 120.
                    slot.duration = slot.endMin - slot.startMin;
                }
                JSONObject jsonSlot = new JSONObject();
                jsonSlot.put("duration", slot.duration);
                // Switch mode 2 is sent as 0, matching setting 2 being stored under key "0".
                if (schedule.type == Device.DeviceKind.switch_type && mode == 2) {
                    jsonSlot.put("mode", 0);
                } else if (schedule.type == Device.DeviceKind.switch_type && schedule.active){
                    jsonSlot.put("mode", mode);
                } else {
                    jsonSlot.put("mode", mode);
                }

                jsonArray.put(jsonSlot);
            }
            jsonDay.put(day.name, jsonArray);
        }
        scheduleJson.put("schedule", jsonDay);
        JSONArray jsonArrayDevices = new JSONArray();
        // The devices array is added only when the list is non-null, and holds each device's
        // number.
        if (schedule.devices != null) {
            for (Device device : schedule.devices) {
                jsonArrayDevices.put(device.deviceNumber);
            }
            scheduleJson.put("devices", jsonArrayDevices);
        }
        // Cloud payloads get a schedule_type from the display name. For dimming and RGB this is
        // then overwritten with fixed strings.
        if (schedule.active) {
            scheduleJson.put("mac", schedule.mac);
            scheduleJson.put("schedule_type", Device.DeviceKind.toDisplayName(schedule.type));
            if(schedule.type == Device.DeviceKind.diming_type && schedule.active){
                scheduleJson.put("schedule_type", "dimming");
            }
            if(schedule.type == Device.DeviceKind.rgb && schedule.active){
                scheduleJson.put("schedule_type", "RGB");
            }
        } else {
            scheduleJson.put("type", Device.DeviceKind.toDisplayName(schedule.type));
        }
        return scheduleJson;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving. "No" only dismisses; "yes" goes to GuideDialogClickListener.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityDeviceTimeSchedule.this, R.style.MaterialDialog);
        alertDialogBuilder.a(R.string.backButtonDialog);
        alertDialogBuilder.a(android.R.string.no, null);
        alertDialogBuilder.c(android.R.string.yes, new GuideDialogClickListener(this));
        alertDialogBuilder.a().show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.save:
                try {
                    // The schedule is re-read from the view before saving, because onCreate can
                    // leave the field null or the view may hold a different instance. A
                    // JSONException from saveToLocal is only printed.
                    schedule = timeView.getDeviceSchedule();
                    if (schedule.active) {
                        saveToCloud();
                    } else {
                        saveToLocal();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ok:
                // Copies first, then clears the selection, then flips back to page 0; clearing
                // first would leave nothing to copy.
                timeView.copyScheduleToSelectedDays();
                timeView.clearSelection();
                setFlipperPage(false);
                break;
            case R.id.add: {

                // The -1 indices and false open the dialog for a new entry; the result comes back
                // through handleScheduleAction.
                TempScheduleDialog editDialog = TempScheduleDialog.newInstance(timeView.getDeviceSchedule(), null, -1, -1, false);
                editDialog.setEditListener(this);
                editDialog.a(d(), "timeScheduleDialog");
            }
            break;
            // Same confirmation as onBackPressed, but "yes" goes to GuideDialogListener.
            case R.id.controlBoxLeft: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityDeviceTimeSchedule.this, R.style.MaterialDialog);
                alertDialogBuilder.a(R.string.backButtonDialog);
                alertDialogBuilder.a(android.R.string.no, null);
                alertDialogBuilder.c(android.R.string.yes, new GuideDialogListener(this));
                alertDialogBuilder.a().show();
                break;
            }

        }

    }
    /**
     * Shows a finishing session and, 3000 ms later, runs ScheduleBackRunnable. Before onCreate it
     * instead stops the session and opens ActivityDeviceSettings with CLEAR_TOP.
     */
    public void finishActivity(){
        if (!finishing) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, d(), "finishDialog", false);

            if (activity != null) {
                Log.e(ActivityDeviceTimeSchedule.class.toString(), "finishDialogIf");
                finishing = true;

                Handler handler = new Handler();
                handler.postDelayed(new ScheduleBackRunnable(this), 3000);

            } else {
                Log.e(ActivityDeviceTimeSchedule.class.toString(), "finishDialogElse");
                SessionManager.INSTANCE.stopSession();
                startActivity(new Intent(this, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }



    /**
     * The receivers are created with the instance and registered only during a save;
     * unregisterReceivers removes all three.
     */
    private BroadcastReceiver loadingFinishedReceiver = new ReloadReceiver(this);

    private BroadcastReceiver saveSuccessReceiver = new AlterScheduleReceiver(this);

    private BroadcastReceiver saveFailedReceiver = new FailedSaveReceiver(this);

    private void saveToCloud() {

        scheduleJson = null;
        if (schedule == null)
            return;
        // Normalizes the id to a digit string, so buildScheduleJson's parseLong works: "123" stays
        // 123, and null or non-digit text becomes 0.
        long id = NumberUtils.isDigits(schedule.autoshId) ? Long.parseLong(schedule.autoshId) : 0;
        if (id < 0)
            id = 0;
        schedule.autoshId = String.valueOf(id);
        SessionManager.INSTANCE.startSession(R.string.device_schedule_dialog_wait_tile, d(), "waitDialog");
        // Receivers are registered before the request is sent, so a fast reply's broadcast is not
        // missed.
        IntentFilter intentFilter = new IntentFilter("INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS");
        this.registerReceiver(saveSuccessReceiver, intentFilter);

        intentFilter = new IntentFilter("INTENT_CLOUD_SCHEDULE_SAVE_FAILED");
        this.registerReceiver(saveFailedReceiver, intentFilter);
        try {
            scheduleJson = buildScheduleJson();
            String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            // The stored auth key goes into the jwt query parameter.
            String url = Application.getStringResource(R.string.cloud_ip_port) + "/v1/elanrf/autosh?jwt=" + authKey;


            // The first argument is 7 when the payload carries schedule_id, otherwise 1.
            CloudRpcClient.INSTANCE.sendRequest(scheduleJson.has("schedule_id") ? 7 : 1, url,
                    scheduleJson, new SaveSuccessListener(this), new SaveErrorListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the local-format JSON to the schedules endpoint. The result comes back through
     * ScheduleResponseListener or ScheduleErrorListener, plus the loadingFinished broadcast.
     */
    private void saveToLocal() throws JSONException {

        SessionManager.INSTANCE.startSession(R.string.device_schedule_dialog_wait_tile, d(), "waitDialog");
        this.registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));

        JSONObject json = buildScheduleJson();

        // schedule.description is used as the host, with an optional port.
        String url = "http://" + schedule.description + "/api/automat/schedules";
        CloudRequestManager.INSTANCE.sendJsonRequest(1, json, url, new ScheduleResponseListener(this), new ScheduleErrorListener(this), null);

    }

    /**
     * unregisterReceiver throws for a receiver that is not registered. Each failure is caught and
     * logged separately, so this works whichever receivers a save registered.
     */
    public void unregisterReceivers() {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{loadingFinishedReceiver, saveSuccessReceiver, saveFailedReceiver}) {
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception ex) {
                Log.e(ActivitySceneSettings.class.toString(), ex.getMessage(), ex);
            }
        }
    }

    /**
     * true shows the second page of buttons, false the first.
     */
    public void setFlipperPage(boolean second) {
        if (second) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
    }

    /**
     * Static accessors let helper classes read and change this activity's private state.
     */
    public static Schedule getSchedule(ActivityDeviceTimeSchedule x) {
        return x.schedule;
    }

    public static JSONObject getScheduleJson(ActivityDeviceTimeSchedule x) {
        return x.scheduleJson;
    }

    public static void setScheduleJson(ActivityDeviceTimeSchedule x, JSONObject scheduleJson) {
        x.scheduleJson = scheduleJson;
    }

    public static DeviceScheduleTimeView getTimeView(ActivityDeviceTimeSchedule x) {
        return x.timeView;
    }

    public static boolean isOpenedFromGuide(ActivityDeviceTimeSchedule x) {
        return x.openedFromGuide;
    }

    public static boolean isPending(ActivityDeviceTimeSchedule x) {
        return x.pending;
    }

    public static void setPending(ActivityDeviceTimeSchedule x, boolean pending) {
        x.pending = pending;
    }

    public static boolean isFinishing(ActivityDeviceTimeSchedule x) {
        return x.finishing;
    }

    public static Activity getActivity(ActivityDeviceTimeSchedule x) {
        return x.activity;
    }

    /**
     * Lets helpers start the delayed SaveFailedRunnable without access to the private method.
     */
    public static void triggerRefresh(ActivityDeviceTimeSchedule x) {
        x.scheduleRefresh();
    }


}
