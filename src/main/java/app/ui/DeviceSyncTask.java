/*
 * Builds a JSON description for each device returned by DeviceTable.getByServerIdsOrdered and
 * sends it through CloudRequestManager, but only when the device's ElanDao record uses the rf
 * protocol. Before the loop it resets the owner's retry counter and stops WebSocketService.
 * HeatCoolArea devices carry schedules, a sensor entry and heating and cooling lists, while other
 * devices carry an address and, for RF modules, offsets. Each pass that reaches the end of the
 * loop body pauses 200 ms. SaveEndRunnable is posted five seconds after the loop, and request
 * responses go to listeners built with this task.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.database.DeviceTable;
import app.database.ElanDao;
import app.device.Device;
import app.device.Device2;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceSyncTask implements Runnable
{
  final SaveClickListener owner;

  DeviceSyncTask(SaveClickListener owner) {
    this.owner = owner;
  }

  public void run()
  {
    // The counter goes up once for each request sent below, so after the loop it equals the number
    // of requests issued in this run.
    owner.settings.retryCount = 0;

    owner.settings.stopService(new Intent(owner.settings, WebSocketService.class));

    // Only this method can see the lock, so nothing notifies it: wait(200) is a plain 200 ms
    // pause, and the synchronized block is required for wait to avoid
    // IllegalMonitorStateException.
    Object lock = new Object();

    synchronized (lock)
    {
      Device[] devices = DeviceTable.getByServerIdsOrdered(owner.settings.getContentResolver(), null);

      for (Device d : devices)
      {
        // IR devices are never built or sent, and skipping them also skips the pause.
        if (d.productType.equals("IR")) {
          continue;
        }

        try
        {
          Log.e(this.getClass().toString(), "FOR LOOP");

          JSONObject data = new JSONObject();

          if (d.productType.equals("HeatCoolArea"))
          {
            if (d.deviceNumber != null) {
              data.put("id", d.deviceNumber);
            }
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("label", d.label);
            deviceInfo.put("product type", d.productType);
            deviceInfo.put("type", d.icon.getLabel());

            data.put("device info", deviceInfo);
            data.put("schedule", d.schedule);

            // Each flag is set if any channel carries that action.
            boolean isFireFirstState = false;
            boolean isFireSecondState = false;
            DeviceChannel[] arr = d.actions;
            int channelCnt = arr.length;
            for (int i = 0; i < channelCnt; i++)
            {
              DeviceChannel channel = arr[i];
              if (channel.action == DeviceChannel.ChannelAction.controll) {
                isFireFirstState = true;
              }
              if (channel.action == DeviceChannel.ChannelAction.power) {
                isFireSecondState = true;
              }
            }
            // Areas with both a control and a power channel are not sent
            if ((isFireFirstState) && (isFireSecondState)) {
              continue;
            }
            // A null secondary schedule is sent as "0", and any other value, including "0", is
            // sent unchanged.
            if (d.secondarySchedule != null)
            {
              if (!d.secondarySchedule.equals("0")) {
                data.put("schedule2", d.secondarySchedule);
              } else {
                data.put("schedule2",  "0");
              }
            }
            else {
              data.put("schedule2",  "0");
            }

            if (d.temperatureSensor != null) {
            String senzor = d.temperatureSensor.sensorName;
            String typ = d.temperatureSensor.sensorState.name;

            JSONObject temperatureSensor = new JSONObject();
            temperatureSensor.put(senzor, typ);

            data.put("temperature sensor", temperatureSensor);
            }

            // MaxTemp is added only when a sensor exists and its state type is combi.
            if ((d.temperatureSensor != null) && (d.temperatureSensor.sensorState.type == DeviceParameter.ParamType.combi)) {
              data.put("MaxTemp", d.maxTemp);
            }
            data.put("heating devices", new org.json.JSONArray(d.heatingDevices));
            data.put("cooling devices",  new org.json.JSONArray(d.coolingDevices));
          }
          else
          {
            if (d.deviceNumber != null) {
              data.put("id", d.deviceNumber);
            }
            JSONObject deviceInfo = new JSONObject();
            // A non-numeric address throws NumberFormatException, which neither catch below
            // handles, so it leaves run before the end runnable is posted.
            deviceInfo.put("address", Integer.parseInt(d.address));
            deviceInfo.put("label", d.label);
            deviceInfo.put("type", d.icon.getLabel());
            deviceInfo.put("product type", d.productType);

            data.put("device info", deviceInfo);

            if (owner.settings.isRfModule(d.productType))
            {
              // Negative offsets are clamped to 0: for example, -1.5 is sent as 0 and 2.0 as 2.0.
              if (d.offset < 0.0D) {
                data.put("offset", 0);
              } else {
                data.put("offset", d.offset);
              }
              // offset2 is added only for modules that pass both the RF check and the legacy
              // check.
              if (owner.settings.isLegacyModule(d.productType)) {
                if (d.secondOffset < 0.0D) {
                  data.put("offset2", 0);
                } else {
                  data.put("offset2", d.secondOffset);
                }
              }
            }
            // Switches, shutters and dimmers with an automat channel are not sent
            if (((Device.DeviceKind.parseModelCode(d.productType) == Device.DeviceKind.switch_type) || (Device.DeviceKind.parseModelCode(d.productType) == Device.DeviceKind.shutters_type) || (Device.DeviceKind.parseModelCode(d.productType) == Device.DeviceKind.diming_type))
                    && (Arrays.stream(d.actions).anyMatch((it) -> it.action == DeviceChannel.ChannelAction.automat))) {
              continue;
            }
          }
          // If there is no record or the protocol is not rf, the JSON is built but not sent, and
          // the pause still runs.
          Device2 d2 =  ElanDao.getByIp(d.cloudId);

          if ((d2 != null) && (d2.protocol.equals("rf"))) {
            owner.settings.retryCount++;
            CloudRequestManager.INSTANCE.sendJsonRequest(1, data, d2.token, new EmptyResponseListener2(this), new DeviceAddErrorListener(this), null);
          }
          // The continue statements above jump past this pause, so skipped devices add no delay.
          lock.wait(200L);
          Log.e(this.getClass().toString(), "SLEEP");
        }
        catch (JSONException e)
        {
          // A JSON failure shows a toast and the loop moves on to the next device.
          Toast.makeText(owner.settings, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
        }
        catch (InterruptedException e)
        {
          // An interrupted pause is printed, and the loop continues with the next device.
          e.printStackTrace();
        }
      }
    }
    // The no-argument Handler binds to the calling thread's Looper, and the end runnable is queued
    // 5000 ms after the last device.
    new Handler().postDelayed(new SaveEndRunnable(this), 5000L);
  }
}
