/*
 * Shows a swipeable pager with one page per room and then one page per entry from CameraStore,
 * opened at the room or device named by the launching intent, with labels for the current,
 * previous and next page and a row of dots. Pager positions run over rooms first and then devices,
 * so a device's position is rooms.size() plus its index, and every label and dot calculation
 * depends on that order. onResume and onPause are a pair: together they register and unregister
 * the broadcast receivers, start and stop the voice service, and start and stop the connection
 * monitor. The helper listener and receiver classes are given this activity and read its public
 * fields and static getters. Spoken phrases reach handleVoiceCommand, which turns on and off words
 * into state updates for devices whose labels match. The disconnection bar and the battery bar are
 * recomputed on resume and when the monitor reports a change.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.CustomViewPager;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

import app.ui.ServiceAwareActivity;
import app.ui.SpeechResultsReceiver;
import app.ui.RoomAlarmReceiver;
import app.ui.RoomMainReceiver;
import app.ui.RoomRefreshReceiver;
import app.ui.RoomPageChangeListener2;
import app.ui.RoomExitDialogListener;
import app.ui.RoomMenuToggleListener;
import app.ui.RoomStateRequestRunnable;
import app.ui.RoomTouchListener;

import app.util.AppConfig;
import app.util.SessionManager;
import app.util.ManualViewer;
import app.util.Preferences;

import app.device.DeviceParameter;
import app.device.ChannelInfo;
import app.device.DeviceChannel2;
import app.device.Device;
import app.device.Device2;
import app.device.Room;

import app.network.ConnectionMonitor;

import app.database.ChannelEvents;
import app.database.CameraStore;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomTable;

import app.picker.DevicePagerAdapter2;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Room screen.
 */
public class ActivityRoomMain extends ServiceAwareActivity implements View.OnClickListener, ConnectionMonitor.ConnectionStateListener
{
    /**
     * Loaded from RoomTable in onCreate; rooms hold pager positions 0 to rooms.size() - 1.
     */
    public List<Room> rooms;
    /**
     * Loaded from CameraStore in onCreate; these pages follow all rooms in the pager.
     */
    public List<ChannelInfo> devices;
    /**
     * Either a room label, or "label:unit" when the screen opens on a device page.
     */
    public String actualRoom;
    public String actualRoomId;
    /**
     * Replaced in onCreate by the "disconnected" intent extra and compared against
     * currentRoom.houseId.
     */
    public List<String> disconnectedList = new ArrayList<>();
    /**
     * When a room or device matches in onCreate, the other index is set to -1; if nothing matches,
     * both keep their default of 0.
     */
    public int currentRoomIndex;
    public int currentDeviceIndex;

    /**
     * Sum of room and device counts; gives both the number of pages and the number of dots.
     */
    public int pageCount = 0;

    public CustomViewPager pager;
    public DevicePagerAdapter2 pagerAdapter;

    public RelativeLayout.LayoutParams layoutParams;

    public LinearLayout slideIndicator;

    public ImageView sideMenuButton;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * Read from preferences before setContentView because it chooses the layout and every themed
     * drawable.
     */
    public boolean whiteTheme = false;
    public LinearLayout sideMenu;
    public boolean menuFlag = false;

    public Room currentRoom;
    public ChannelInfo currentDevice;
    public TextView elanStatusText;
    public LinearLayout elanStatusBar;
    public LinearLayout batteryStatusBar;

    /**
     * The three receivers and the voice receiver are registered in onResume and unregistered in
     * onPause.
     */
    public BroadcastReceiver voiceReceiver = new SpeechResultsReceiver(this);

    public BroadcastReceiver detectorReceiver = new RoomAlarmReceiver(this);

    public BroadcastReceiver batteryReceiver = new RoomMainReceiver(this);

    public RelativeLayout alarmBar;
    public TextView alarmText;
    /**
     * Created lazily by showAlarmText; hideAlarmRunnable holds only the most recently posted
     * runnable.
     */
    public Handler handler;
    public Runnable hideAlarmRunnable;
    public BroadcastReceiver cloudUpdateReceiver = new RoomRefreshReceiver(this);
    /**
     * Created once on the first onResume, started on every resume and stopped in onPause and
     * onDestroy.
     */
    public ConnectionMonitor statusPoller;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme must be known before the layout is inflated; setupSideMenu also relies on it.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_room_main : R.layout.activity_room_main);
        setBackButtonText("Menu");

        // Runs after setContentView because it looks up views in the inflated layout.
        setupSideMenu();

        findViewById(R.id.signInOutBtn).setOnClickListener(this);
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.helpBtn).setOnClickListener(this);
        findViewById(R.id.settingsBtn).setOnClickListener(this);
        findViewById(R.id.eshopBtn).setOnClickListener(this);
        findViewById(R.id.historyBtn).setOnClickListener(this);
        findViewById(R.id.nextLeft).setOnClickListener(this);
        findViewById(R.id.nextRight).setOnClickListener(this);

        // Without a cloud connection, the sign in/out entry shows the login text and icon in place
        // of the layout default.
        if (!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"))
        {
            ((TextView) findViewById(R.id.signInOut)).setText(getString(R.string.login));
            ((ImageView) findViewById(R.id.signInOutImg)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_prihlaseni_new : R.drawable.prihlaseni_nastaveni_new);
        }
        elanStatusBar = (LinearLayout) findViewById(R.id.elanStatusBar);
        elanStatusText = (TextView) findViewById(R.id.elanStatusBarTxt);

        batteryStatusBar = (LinearLayout) findViewById(R.id.baterryStatusBar);
        batteryStatusBar.setOnClickListener(this);

        alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
        alarmText = (TextView) findViewById(R.id.alarmTxt);
        findViewById(R.id.mute).setOnClickListener(this);

        // Both lists must be loaded before the intent is read, because the search below resolves
        // the starting page from them.
        rooms = RoomTable.getAll();
        devices = CameraStore.getAll();
        Intent intent = getIntent();
        actualRoom = intent.getStringExtra("actualRoom");
        actualRoomId = intent.getStringExtra("actualRoomId");
        disconnectedList = intent.getStringArrayListExtra("disconnected");


        // Device form: "Garage:2" splits into ["Garage", "2"] and selects the device with label
        // Garage and unit 2. The loop does not break, so the last match wins.
        if (actualRoom.contains(":"))
        {
            String[] arr = actualRoom.split(":");
            for (int i = 0; i < devices.size(); i++)
            {
                if (devices.get(i).label.equals(arr[0]) && devices.get(i).unit.equals(arr[1]))
                {
                    currentDeviceIndex = i;
                    currentDevice = devices.get(i);
                    currentRoomIndex = -1;
                    currentRoom = null;
                }
            }
        }
        else
        {
            // Rooms are matched by label alone; the last room with that label wins.
            for (int i = 0; i < rooms.size(); i++)
            {
                if (rooms.get(i).label.equals(actualRoom))
                {
                    currentRoomIndex = i;
                    currentRoom = rooms.get(i);
                    currentDeviceIndex = -1;
                    currentDevice = null;
                }
            }
        }

        pageCount = rooms.size() + devices.size();

        // The bar is shown only on a room page whose houseId is in the disconnected list; device
        // pages always hide it here.
        if ((disconnectedList.size() > 0) && currentRoom != null && ((disconnectedList.contains(currentRoom.houseId))))
        {
            elanStatusBar.setVisibility(View.VISIBLE);
        } else
        {
            elanStatusBar.setVisibility(View.GONE);
        }

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        pagerAdapter = new DevicePagerAdapter2(d());
        pager = (CustomViewPager) findViewById(R.id.fragmentPager);
        pager.setAdapter(pagerAdapter);
        // Device pages follow the rooms; for example, with 3 rooms, device index 1 opens position
        // 4.
        if (currentDeviceIndex != -1)
        {
            pager.setCurrentItem(currentDeviceIndex + rooms.size());
        }
        else
        {
            pager.setCurrentItem(currentRoomIndex);
        }

        slideIndicator = (LinearLayout) findViewById(R.id.slideTecky);

        List<ImageView> imageViews = new ArrayList<>();

        // Tags count down. With pageCount 4 they are 3, 2, 1, 0, and because each dot is inserted
        // at index 0 below, the final order on screen is 0, 1, 2, 3, so each dot's tag equals its
        // pager position.
        for (int i = 0; i <= pageCount - 1; i++)
        {
            imageViews.add(new ImageView(this));
            imageViews.get(i).setTag(pageCount - 1 - i);
        }

        // Each dot is 50 pixels wide, since LayoutParams sizes are in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (ImageView item : imageViews)
        {
            // The tag is a boxed Integer and the int argument is autoboxed, so equals compares
            // values. The second branch lights a device dot only when no room is selected.
            if (item.getTag().equals(currentRoomIndex))
            {
                item.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
            }
            else if (item.getTag().equals(currentDeviceIndex + rooms.size()) && currentRoomIndex == -1)
            {
                item.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
            }
            else
            {
                item.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
            }
            slideIndicator.addView(item, 0, params);
        }

        TextView actualText = (TextView) findViewById(R.id.actual);
        TextView nextLeft = (TextView) findViewById(R.id.nextLeft);
        TextView nextRight = (TextView) findViewById(R.id.nextRight);

        if (currentDeviceIndex == -1)
        {
            actualText.setText(rooms.get(currentRoomIndex).label.toUpperCase());
        }
        else
        {
            actualText.setText(devices.get(currentDeviceIndex).label.toUpperCase());
        }

        // Room neighbours: the left label is empty on the first room. The right label is the next
        // room, or the first device when on the last room.
        if (currentRoomIndex > 0)
        {
            nextLeft.setText(rooms.get((currentRoomIndex - 1)).label.toUpperCase());
        }
        else
        {
            nextLeft.setText("");
        }
        if (currentRoomIndex < rooms.size() - 1)
        {
            nextRight.setText(rooms.get((currentRoomIndex + 1)).label.toUpperCase());
        }
        else if (devices.size() > 0 && currentRoomIndex == rooms.size() - 1)
        {
            nextRight.setText(devices.get(0).label.toUpperCase());
        }
        else
        {
            nextRight.setText("");
        }

        // On a device page this overwrites the labels set above. The left label is the previous
        // device, or the last room when on the first device, and the right label is empty on the
        // last device.
        if (currentRoomIndex == -1)
        {
            if (currentDeviceIndex > 0)
            {
                nextLeft.setText(devices.get((currentDeviceIndex - 1)).label.toUpperCase());
            }
            else if (currentDeviceIndex == 0 && rooms.size() > 0)
            {
                nextLeft.setText(rooms.get(rooms.size() - 1).label.toUpperCase());
            }
            else
            {
                nextLeft.setText("");
            }

            if (currentDeviceIndex < devices.size() - 1)
            {
                nextRight.setText(devices.get((currentDeviceIndex + 1)).label.toUpperCase());
            }
            else
            {
                nextRight.setText("");
            }
        }

        // The listener receives the three label views, the dot list and the dot params so it can
        // work on them when the page changes.
        pager.a(new RoomPageChangeListener2(this, actualText, imageViews, params, nextLeft, nextRight)); //ViewPager.OnPageChangeListener change of pageView listener

        pager.setOnTouchListener(new RoomTouchListener(this));  //listener on ViewPager Touch

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the poller again on destroy; a NullPointerException here is only printed.
        try
        {
            if (statusPoller != null)
            {
                statusPoller.stop();
            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed()
    {
        // While the side menu is open, back closes it with the slide-out animation and restores
        // the left control box. Otherwise back goes to ActivityMain with CLEAR_TOP, which clears
        // the activities above it.
        if (sideMenu.getVisibility() == View.VISIBLE)
        {
            sideMenu.startAnimation(slideOutAnimation);
            sideMenu.setVisibility(View.GONE);
            findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
            if (whiteTheme)
            {
                sideMenuButton.setImageResource(R.drawable.white_tecky_nastaveni);
            }
        }
        else
        {
            startActivity(new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        if (statusPoller != null)
        {
            statusPoller.stop();
        }
        // The voice receiver and service are only set up in onResume under this same preference,
        // so the check mirrors that condition.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.voiceControl)))
        {
            unregisterReceiver(voiceReceiver);
            stopService(new Intent(this, VoicePopUp.class));
        }
        // Any exception from unregistering, such as the IllegalArgumentException thrown for a
        // receiver that is not registered, is ignored.
        try
        {
            unregisterReceiver(detectorReceiver);
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(cloudUpdateReceiver);
        }
        catch (Exception except)
        {

        }
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Application.resetFontScale();

        Application.setFullscreenUi(getWindow().getDecorView());
        // If the current room has been removed from RoomTable, the screen returns to ActivityMain.
        // Otherwise it asks RequestService for that room's state unless the service is already
        // running.
        if (currentRoomIndex != -1 && rooms != null)
        {
            if (RoomTable.getByServerId(rooms.get(currentRoomIndex).key) == null)
            {
                startActivity(new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            else
            {
                if (!Application.getInstance().isServiceRunning())
                {
                    startService(new Intent(this, RequestService.class).putExtra("requestType", RequestService.RequestType.stateRoom).putExtra("roomId", rooms.get(currentRoomIndex).key));
                }
            }
        }

        // The side menu is reset to closed on every resume.
        sideMenu.setVisibility(View.GONE);
        if (whiteTheme)
        {
            sideMenuButton.setImageResource(R.drawable.white_tecky_nastaveni);
        }
        findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);

        if (Preferences.INSTANCE.readBoolean(getString(R.string.voiceControl)))
        {
            startService(new Intent(this, VoicePopUp.class));
            registerReceiver(voiceReceiver, new IntentFilter("VOICE_ACTION"));
        }

        // These registrations are undone in onPause, so each resume pairs with one pause.
        registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
        registerReceiver(batteryReceiver, new IntentFilter("battery_notification"));
        registerReceiver(cloudUpdateReceiver, new IntentFilter("CLOUD_DEVICE_UPDATE_IS_AVAILABLE"));

        Application.updateDetectorAlarm();
        updateBatteryStatus();

        // The monitor is built once with this activity as its listener, so onDeviceConnected,
        // onDeviceFailed and onPendingChanged receive its callbacks.
        if (statusPoller == null)
        {
            statusPoller = new ConnectionMonitor();
            statusPoller.setListener(this);
        }
        statusPoller.start();

        // The sign in/out entry and its divider are shown only when AppConfig.cloudBuild is set.
        if (AppConfig.cloudBuild)
        {
            findViewById(R.id.signInOutBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.signInOutLine).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.signInOutBtn).setVisibility(View.GONE);
            findViewById(R.id.signInOutLine).setVisibility(View.GONE);
        }

        updateBatteryStatus();
        updateElanStatusBar();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @SuppressWarnings("deprecation")
    public void setupSideMenu()
    {
        sideMenu = (LinearLayout) findViewById(R.id.sideMenu);
        sideMenu.setVisibility(View.GONE);
        // Only the non-white theme switches branding: marfLayout is the default, and either build
        // flag swaps to a1LogoLayout. isSppBuild also replaces the title image.
        if (!whiteTheme)
        {
            findViewById(R.id.a1LogoLayout).setVisibility(View.GONE);
            findViewById(R.id.marfLayout).setVisibility(View.VISIBLE);
            if(Application.isA1AttackBuild())
            {
                findViewById(R.id.a1LogoLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.marfLayout).setVisibility(View.GONE);
            }
            if(Application.isSppBuild())
            {
                findViewById(R.id.a1LogoLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.marfLayout).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.customTitleImg)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((ImageView) findViewById(R.id.customTitleImg)).setImageResource(R.drawable.logo_spp_full);
            }
        }
        ((TextView) findViewById(R.id.versionCode)).setText(getString(R.string.version) + " 3.0.022");
        // Both animations are loaded once here and reused every time the menu opens or closes.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_left);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right);

        sideMenuButton = (ImageView) findViewById(R.id.sideMenuBtn);
        sideMenuButton.bringToFront();
        // A fresh params object is handed to the toggle listener together with this activity.
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sideMenuButton.setOnClickListener(new RoomMenuToggleListener(this, p2));

    }

    /**
     * Removes only the runnable most recently posted by showAlarmText, because each call
     * overwrites the field.
     */
    public final void cancelHideAlarm()
    {
        // remove the pending delayed callback, if any
        if (handler != null && hideAlarmRunnable != null)
        {
            handler.removeCallbacks(hideAlarmRunnable);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Steps one page back, and does nothing on the first page.
            case R.id.nextLeft:
                if (pager != null)
                {
                    if (pager.getCurrentItem() > 0)
                    {
                        pager.a(pager.getCurrentItem() - 1, true);
                    }
                }

                break;
            // Steps one page forward, guarded by the total page count.
            case R.id.nextRight:
                if (pager != null)
                {
                    if (pager.getCurrentItem() < (rooms.size() + devices.size()))
                    {
                        pager.a(pager.getCurrentItem() + 1, true);
                    }
                }
                break;
            // Stops the running alarm, stores the mute flag in preferences and hides the alarm
            // bar.
            case R.id.mute:
                Application.stopAlarm();
                Preferences.INSTANCE.writeBoolean(getString(R.string.muteAlarmAndVibrator), true);
                alarmBar.setVisibility(View.GONE);
                break;
            case R.id.exitBtn:    //close app
                // Asks for confirmation before exit; the yes button is handled by
                // RoomExitDialogListener and no just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MaterialDialog);
                dialog.a(R.string.confirm_exit_dialog_title);
                dialog.a(android.R.string.no, null);
                dialog.c(android.R.string.yes, new RoomExitDialogListener(this));
                dialog.a().show();
                break;
            case R.id.helpBtn:
                ManualViewer.INSTANCE.showManual(this);
                break;
            case R.id.signInOutBtn:
                // Opens the login form with the "signout" extra and CLEAR_TOP.
                startActivity(new Intent(this, ActivityAppLoginForm.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("signout", true));
                break;
            case R.id.settingsBtn:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case R.id.historyBtn:
                startActivity(new Intent(this, ActivityHistory.class));
                break;
            case R.id.eshopBtn:
                startActivity(new Intent(this, ActivityEshop.class));
                break;
            case R.id.controlBoxLeft:
                startActivity(new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Opens ActivityActionDevices with the "batteryList" extra set.
            case R.id.baterryStatusBar:
                startActivity(new Intent(this, ActivityActionDevices.class).putExtra("batteryList", true));
                break;
        }
    }


    /**
     * Posts a RoomStateRequestRunnable built with err to run after 2500 ms. The handler is created
     * on the first call on the calling thread's looper. Earlier pending runnables are not removed
     * here.
     */
    public final void showAlarmText(String err)
    {
        if (handler == null)
        {
            handler = new Handler();
        }

        hideAlarmRunnable = new RoomStateRequestRunnable(this, err);
        handler.postDelayed(hideAlarmRunnable, 2500);
    }

    /**
     * Only the first recognised phrase is used, and it is also shown as a toast.
     */
    public void handleVoiceCommand(List<String> responses)
    {
        if(responses.size() == 0)
        {
            return;
        }

        Log.e(null, responses.get(0));
        if (responses.size() > 0)
        {
            Toast.makeText(ActivityRoomMain.this, responses.get(0), Toast.LENGTH_SHORT).show();
        }

        // The phrase is split on single spaces, and a phrase with fewer than two words is ignored.
        String[] palabre = responses.get(0).split(" ");
        if (palabre.length < 2)
        {
            return;
        }

        String word;


        // parsuj nahlaseny povel

        ArrayList<DeviceCommand> commandList = new ArrayList<>();
        int commandsCount = 0;
        int actionValue = -1;
        // An action word sets the mode, and every later word other than "a" becomes a command in
        // that mode until another action word appears. For "zapni svetlo a lampa", the words
        // svetlo and lampa both become on commands. Words before the first action word are
        // ignored.
        for (int i = 0; i < palabre.length; i++)
        {
            word = palabre[i];
            if (word.equalsIgnoreCase("zapnout") || word.equalsIgnoreCase("zapni") || word.equalsIgnoreCase("on"))
            {
                actionValue = 1; // turn on
            }
            else if (word.equalsIgnoreCase("vypnout") || word.equalsIgnoreCase("vypni") || word.equalsIgnoreCase("off"))
            {
                actionValue = 0; // turn off
            }
            else if (!word.equals("a") && actionValue != -1)
            {
                // This is only a flag that at least one command was parsed; it is not a count.
                commandsCount = 1;

                // nasledujici slovo je zrejme nazev zarizeni; poznamenej si co je to za zarizeni

                DeviceCommand deviceCommand = new DeviceCommand();
                deviceCommand.deviceName = palabre[i];
                deviceCommand.turnOn = (actionValue == 1);
                commandList.add(deviceCommand);
            }
        }

        if (commandsCount == 0)
        {
            return;
        }


        // najdi identifikatory zarizeni v databazi

        for (DeviceCommand command : commandList)
        {
            // pozadaj o komunikaciu s databazou
            ContentResolver contentResolver = getContentResolver();
            Device[] deviceArr;
            deviceArr = DeviceTable.getAll(contentResolver);
            Device targetDevice = null;
            String deviceName;
            String deviceNameConverted;

            // Takes the first device whose label, or its accent-stripped form, equals or contains
            // the spoken word, ignoring case. For example, "kuchyn" matches the label "Kuchyň"
            // because stripAccents gives "Kuchyn". Words that match no device are skipped.
            for (Device device : deviceArr)
            {
                deviceName = device.label;
                deviceNameConverted = StringUtils.stripAccents(deviceName);
                if (StringUtils.equalsIgnoreCase(deviceName, command.deviceName) || StringUtils.equalsIgnoreCase(deviceNameConverted, command.deviceName) || StringUtils.containsIgnoreCase(deviceName, command.deviceName) || StringUtils.containsIgnoreCase(deviceNameConverted, command.deviceName))
                {
                    targetDevice = device;
                    break;
                }
            }
            if (targetDevice != null)
            {
                Device.sendStateUpdate(targetDevice, command.turnOn);//sendStateUpdate update on device
            }

        }
    }

    /**
     * Hides the battery bar first, then shows it if any stored device has a valid battery state
     * with flag false, or any cloud sensor from ChannelEvents reports low battery.
     */
    public final void updateBatteryStatus()
    {

        Device[] deviceArray = DeviceTable.getByServerIdsOrdered(getContentResolver(), null);
        batteryStatusBar.setVisibility(View.GONE);
        if (deviceArray != null)
        {
            for (Device device : deviceArray)
            {
                if (device.findStateByKey(DeviceParameter.ParamType.battery) != null)
                {

                    if (device.findStateByKey(DeviceParameter.ParamType.battery).valid && !device.findStateByKey(DeviceParameter.ParamType.battery).flag)
                    {
                        batteryStatusBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        Collection<DeviceChannel2> cloudDeviceList = ChannelEvents.getAll();
        for (DeviceChannel2 device : cloudDeviceList)
        {
            if (device.isSensor() && device.isBatteryLow())
            {
                batteryStatusBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both callbacks record the connection result on the object and store it through
     * ElanDao.updateAvailability.
     */
    @Override
    public void onDeviceConnected(Device2 device2)
    {
        device2.connected = true;
        app.database.ElanDao.updateAvailability(device2);
    }

    @Override
    public void onDeviceFailed(Device2 device2)
    {
        device2.connected = false;
        app.database.ElanDao.updateAvailability(device2);
    }

    /**
     * disconnected holds house ids. On a room page the bar follows whether that room's houseId is
     * listed, and an empty list hides the bar on every page.
     */
    @Override
    public void onPendingChanged(List<String> disconnected)
    {
        if (currentRoom != null)
        {
            if ((disconnected.size() > 0) && ((disconnected.contains(currentRoom.houseId))))
            {
                elanStatusBar.setVisibility(View.VISIBLE);
            } else
            {
                elanStatusBar.setVisibility(View.GONE);
            }
        }
        if (disconnected.size() == 0)
        {
            elanStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the Device2 for the current room by floorId and isCreated and shows the bar only
     * when it is not connected. Device pages, and rooms with no Device2 found, hide the bar.
     */
    public void updateElanStatusBar()
    {
        if (currentRoom != null)
        {
            Device2 device = ElanDao.getByMac(currentRoom.floorId, currentRoom.isCreated);
            if (device != null)
            {
                elanStatusBar.setVisibility(!device.connected ? View.VISIBLE : View.GONE);
            } else
            {
                elanStatusBar.setVisibility(View.GONE);
            }
        } else
        {
            elanStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one parsed spoken command: the word naming a device and whether to switch it on.
     */
    public static class DeviceCommand
    {
        public String deviceName;
        public boolean turnOn;
    }

    /**
     * These static accessors give classes outside the activity access to its views, lists and
     * theme flag through the owner instance passed to them.
     */
    public static LinearLayout getSideMenu(ActivityRoomMain owner) {
        return owner.sideMenu;
    }

    public static ImageView getSideMenuButton(ActivityRoomMain owner) {
        return owner.sideMenuButton;
    }

    public static boolean isWhiteTheme(ActivityRoomMain owner) {
        return owner.whiteTheme;
    }

    public static Animation getSlideOutAnimation(ActivityRoomMain owner) {
        return owner.slideOutAnimation;
    }

    public static List<Room> getRooms(ActivityRoomMain owner) {
        return owner.rooms;
    }

    public static LinearLayout getSlideIndicator(ActivityRoomMain owner) {
        return owner.slideIndicator;
    }

    public static List<ChannelInfo> getDevices(ActivityRoomMain owner) {
        return owner.devices;
    }

    public static TextView getAlarmText(ActivityRoomMain owner) {
        return owner.alarmText;
    }

    public static RelativeLayout getAlarmBar(ActivityRoomMain owner) {
        return owner.alarmBar;
    }
}
