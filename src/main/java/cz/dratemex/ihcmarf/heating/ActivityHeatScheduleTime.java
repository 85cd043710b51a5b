package cz.dratemex.ihcmarf.heating;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.util.SessionManager;
import app.dialog.HostFragment;
import app.dialog.ScheduleTimeApplyTask;
import app.dialog.ScheduleTimeCancelClick;
import app.dialog.ScheduleTimeEmptyResponse;
import app.dialog.ScheduleTimeErrorListener;
import app.dialog.ScheduleTimeOkClick;
import app.dialog.ScheduleTimeOpenSettingTask;
import app.dialog.ScheduleTimeReceiver;
import app.callback.ScheduleHandler;
import app.device.HeatingSchedule;
import app.network.CloudRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the time blocks of a temperature schedule, day by day, and saves the schedule to the eLAN
 */
public class ActivityHeatScheduleTime extends ServiceAwareActivity implements ScheduleHandler {

    private HeatingSchedule schedule;
    private ViewFlipper flipper;
    private HeatScheduleTimeView timeView;
    private Activity activity = null;
    private boolean finishing = false;

    private BroadcastReceiver loadingFinishedReceiver = new ScheduleTimeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_heat_schedule_time);
        } else {
            setContentView(R.layout.activity_heat_schedule_time);
        }
        activity = this;
        timeView = (HeatScheduleTimeView) findViewById(R.id.time_schedule_view);
        setBackButton(R.string.back);

        if (getIntent().hasExtra("schedule")) {
            schedule = (HeatingSchedule) getIntent().getSerializableExtra("schedule");
            timeView.setTempSchedule(schedule);
        } else if (getIntent().getStringExtra("scheduleId") != null) {
            timeView.setTempScheduleById(getIntent().getStringExtra("scheduleId"));
            schedule = timeView.getTempSchedule();
        } else {
            schedule = new HeatingSchedule();
            timeView.setTempSchedule(schedule);
        }

        flipper = (ViewFlipper) findViewById(R.id.AddAndSaveAndOk);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        if (Application.isTablet()) {
            ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Application.setChildWidth(parent, R.id.mainLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(loadingFinishedReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
    }

    @Override
    public void handleScheduleAction(ScheduleAction scheduleAction, Object... args) {
        switch (scheduleAction) {
            case deleteTimeSchedule:
                timeView.selectSegment((int) args[0], (int) args[1]);
                break;
            case addCurrentDaySchedule:
                if (args.length > 3) {
                    // the block was moved to another day: add it there, then remove it from the original day
                    if ((int) args[3] != -1) {
                        timeView.updateSegmentOnDay((HeatingSchedule.TimeSlot) args[0], -1, (int) args[2]);
                        new Handler().postDelayed(new ScheduleTimeApplyTask(this, (int) args[1], (int) args[3]), 500);
                    }
                } else if (args.length > 2) {
                    timeView.updateSegmentOnDay((HeatingSchedule.TimeSlot) args[0], (int) args[1], (int) args[2]);
                } else {
                    timeView.updateSegment((HeatingSchedule.TimeSlot) args[0], (int) args[1]);
                }
                break;
            case addNextDaySchedule: {
                int day = (int) args[2] + 1;
                if (day == 7) {
                    day = 0;
                }
                timeView.updateSegmentOnDay((HeatingSchedule.TimeSlot) args[0], (int) args[1], day);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.a(R.string.backButtonDialog);
        builder.a(android.R.string.no, null);
        builder.c(android.R.string.yes, new ScheduleTimeOkClick(this));
        builder.a().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                saveSchedule();
                break;
            case R.id.ok:
                timeView.applyCopy();
                timeView.clearSelection();
                setDaySelected(false);
                break;
            case R.id.add: {
                HostFragment editDialog = HostFragment.newInstance(timeView.getTempSchedule(), null, -1, -1, false);
                editDialog.setListener(this);
                editDialog.show(d(), "scheduleEditDialog");
                break;
            }
            case R.id.controlBoxLeft: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
                builder.a(R.string.backButtonDialog);
                builder.a(android.R.string.no, null);
                builder.c(android.R.string.yes, new ScheduleTimeCancelClick(this));
                builder.a().show();
                break;
            }
        }
    }

    private JSONObject buildScheduleJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (schedule.type != null) {
            json.put("id", schedule.type);
        }
        json.put("label", schedule.title.trim());
        json.put("hysteresis", schedule.hysteresis);

        JSONObject modes = new JSONObject();
        for (HeatingSchedule.TempStep step : schedule.temperatureSteps) {
            JSONObject mode = new JSONObject();
            mode.put("min", step.minTemp);
            mode.put("max", step.maxTemp);
            modes.put(String.valueOf(step.level), mode);
        }
        json.put("modes", modes);

        JSONObject days = new JSONObject();
        for (HeatingSchedule.DaySchedule day : schedule.days) {
            JSONArray slots = new JSONArray();
            for (HeatingSchedule.TimeSlot slot : day.slots) {
                JSONObject jsonSlot = new JSONObject();
                jsonSlot.put("duration", slot.end - slot.start);
                jsonSlot.put("mode", slot.mode);
                slots.put(jsonSlot);
            }
            days.put(day.dayName, slots);
        }
        json.put("schedule", days);
        return json;
    }

    public void saveSchedule() {
        schedule = timeView.getTempSchedule();
        SessionManager.INSTANCE.startSession(R.string.device_schedule_dialog_wait_tile, d(), "waitDialog");
        registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
        try {
            String url = "http://" + schedule.version + "/api/temperature/schedules";
            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, buildScheduleJson(), url,
                    new ScheduleTimeEmptyResponse(this), new ScheduleTimeErrorListener(this), null);
        } catch (JSONException e) {
            e.printStackTrace();
            SessionManager.INSTANCE.stopSession();
        }
    }

    /**
     * The configuration was loaded again after saving: close the editor and go back to the heating settings
     */
    public void refreshTime() {
        if (!finishing) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, d(), "finishDialog", false);
            finishing = true;
            new Handler().postDelayed(new ScheduleTimeOpenSettingTask(this), 3000);
        }
    }

    public void setDaySelected(boolean selected) {
        flipper.setDisplayedChild(selected ? 1 : 0);
    }

    public static HeatScheduleTimeView getTimePicker(ActivityHeatScheduleTime x) {
        return x.timeView;
    }

    public static BroadcastReceiver getReceiver(ActivityHeatScheduleTime x) {
        return x.loadingFinishedReceiver;
    }

    public static boolean isFinishing(ActivityHeatScheduleTime x) {
        return x.finishing;
    }

    public static Activity getActivity(ActivityHeatScheduleTime x) {
        return x.activity;
    }
}
