/*
 * Pushes locally stored configuration to each selected unit over HTTP. For every unit from
 * ElanDao.getSelectedList(false), it builds an address from ip and port and loads the rooms,
 * devices, scenes and schedules stored under it. Each non-empty stored JSON goes through
 * CloudRequestManager to the matching /api path, with listeners that receive this task. Categories
 * go out in a fixed order (rooms, devices, scenes, schedules) with a one-second pause after each,
 * and SaveFinishedTask is posted five seconds after the last unit.
 */
package app.ui;

import android.os.Handler;
import android.text.TextUtils;

import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomTable;
import app.database.SceneTable;
import app.device.Device;
import app.device.Device2;
import app.device.Room;
import app.device.Scene;
import app.device.Schedule;
import app.network.CloudRequestManager;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSyncTask implements Runnable {
    public final  ActivityOthersSettings settings;


    public  ServerSyncTask(ActivityOthersSettings field) {

        settings = field;

    }

    @Override
    public void run() {
        // The lock is local, so no other thread can notify it and each wait(1000) acts as a plain
        // pause of about one second; synchronized is needed only because wait requires holding the
        // monitor.
        Object lock = new Object();
        synchronized (lock) {
            for (Device2 elan : ElanDao.getSelectedList(false)) {
                String ipElan = elan.ip + ":" + elan.port;
                List<Room> rooms = RoomTable.getByElanIp(ipElan);
                Device[] devices = DeviceTable.getByElanIp(ipElan);
                Scene[] scenes = SceneTable.findByElanIp(ipElan);
                List<Schedule> schedules = DeviceScheduleTable.getByElanIp(ipElan);
                String url = "http://" + ipElan;
                for (Room room : rooms) {
                    // isEmpty treats null and "" alike, so such entries are skipped before the
                    // JSONObject constructor sees them.
                    if (TextUtils.isEmpty(room.json))
                        continue;
                    try {
                        CloudRequestManager.INSTANCE.sendJsonRequest(1, new JSONObject(room.json), url + "/api/rooms", new RequestSuccessListener(this), new RequestErrorListener(this), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An interrupt only ends the pause early and is logged; the sync goes on with
                    // the next category.
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (Device device : devices) {
                    if (TextUtils.isEmpty(device.rawJson))
                        continue;
                    try {
                        JSONObject jsonObject = new JSONObject(device.rawJson);
                        // The keys are removed from an object parsed from rawJson, so the stored
                        // string stays intact while the request goes out without action and
                        // settings data.
                        jsonObject.remove("actions info");
                        jsonObject.remove("primary actions");
                        jsonObject.remove("secondary actions");
                        jsonObject.remove("settings");
                        CloudRequestManager.INSTANCE.sendJsonRequest(1, jsonObject, url + "/api/devices", new VersionSuccessListener(this), new VersionErrorListener(this), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (Scene scene : scenes) {
                    if (TextUtils.isEmpty(scene.name))
                        continue;
                    try {
                        // Scenes use their name field as the request body, and schedules their
                        // macAddress field; invalid JSON there is logged and skipped.
                        CloudRequestManager.INSTANCE.sendJsonRequest(1, new JSONObject(scene.name), url + "/api/scenes", new VersionResponseListener2(this), new VersionErrorListener2(this), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (Schedule schedule : schedules) {
                    if (TextUtils.isEmpty(schedule.macAddress))
                        continue;
                    try {
                        CloudRequestManager.INSTANCE.sendJsonRequest(1, new JSONObject(schedule.macAddress), url + "/api/automat/schedules", new SchedulesSuccessListener(this), new SchedulesErrorListener(this), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // new Handler() binds to the looper of the thread running run(), which must have one;
            // the post happens even when no unit was selected.
            new Handler().postDelayed(new SaveFinishedTask(this), 5000);
        }

    }
}
