/*
 * Runs a step-by-step setup wizard whose pages are the children of a ViewFlipper, with one left
 * and one right button whose meaning depends on the page shown. showNextPage and showPreviousPage
 * move between pages, skip page 6 in some builds, relabel the buttons and update the step counter.
 * Many steps instead hide the flipper and put an editor or list fragment into the fragmentContent
 * area, all fed from the shared pageArguments bundle. onResume starts a ConnectionMonitor and
 * registers five install broadcast receivers, and onPause stops and unregisters them. Device
 * connection callbacks from the monitor save device availability through ElanDao.
 */
package cz.dratemex.ihcmarf.applicationGuide;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.ui.DeviceAddFragment;
import app.ui.GuideFragment;
import app.ui.ServiceAwareActivity;
import app.guide.ui.InstallBeginReceiver;
import app.guide.ui.InstallEndReceiver;
import app.guide.ui.InstallErrorReceiver;
import app.guide.ui.InstallSuccessReceiver;
import app.guide.ui.UnauthorizedDeviceReceiver;
import app.guide.ui.EmptyDialogClickListener;
import app.guide.ui.LaunchMainRunnable;
import app.guide.ui.DevicesFragment;
import app.guide.ui.RoomsFragment;
import app.guide.ui.WidgetListFragment;
import app.util.AppConfig;
import app.util.Preferences;
import app.elan.cloud.ElanListFragment;
import app.elan.cloud.ElanSearchFragment;
import app.elan.cloud.AddElanFragment2;
import app.network.ConnectionMonitor;
import app.device.Device;
import app.device.Device2;
import app.device.Room;
import app.database.CameraStore;
import app.database.ChannelEvents;
import app.database.CloudScenesContract;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.TempScheduleTable;

import java.util.List;

/**
 * The activity registers itself as the click handler of both bottom buttons in onCreate and
 * overrides onClick, so every button press is handled in this class.
 */
public class ActivityApplicationGuide extends ServiceAwareActivity implements ConnectionMonitor.ConnectionStateListener {

    /**
     * wszystkie ekrany
     */
    public ViewFlipper flipper;

    /**
     * tekst lewego przycisku
     */
    public TextView leftButtonText;

    /**
     * tekst przycisku do przodu
     */
    public TextView rightButtonText;

    /**
     * napisna o bieżącym punkcie konfiguracji
     */
    public TextView counterText;

    /**
     * argumenty przekazywane do fragmentów kreatora
     */
    public Bundle pageArguments;


    /**
     * odbiorniki komunikatów o przebiegu instalacji
     */
    public BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(this);
    /**
     * Each receiver is built once with this activity when the field is set. The same instances are
     * registered in onResume and unregistered in onPause, so unregisterReceiver can match them.
     */
    public BroadcastReceiver installEndReceiver = new InstallEndReceiver(this);

    public BroadcastReceiver installErrorReceiver = new InstallErrorReceiver(this);
    public BroadcastReceiver installSuccessReceiver = new InstallSuccessReceiver(this);

    public BroadcastReceiver unauthorizedReceiver = new UnauthorizedDeviceReceiver(this);


    /**
     * The white or default layout is chosen from the enableWhite preference, so both layouts must
     * contain every id looked up below.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.setOrientationForScreen(this);

        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_application_guide);
        } else {
            setContentView(R.layout.activity_application_guide);
        }

        flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        leftButtonText = (TextView) this.findViewById(R.id.leftButtonText);
        rightButtonText = (TextView) this.findViewById(R.id.rightButtonText);
        counterText = (TextView) this.findViewById(R.id.counterText);

        this.findViewById(R.id.leftButton).setOnClickListener(this);
        this.findViewById(R.id.rightButton).setOnClickListener(this);

        // The "toPageNo" extra names the page before the target, because showNextPage then
        // advances one step. For example, toPageNo=2 shows page 3 with the addElements label. With
        // toPageNo=1 and neither ready nor forceShow set, the gate in showNextPage keeps the
        // wizard on page 1.
        if (getIntent().hasExtra("toPageNo")) {
            this.flipper.setDisplayedChild(getIntent().getIntExtra("toPageNo", 0));
            showNextPage();
        }

        // The control box is hidden only while the first page (index 0) is shown.
        if (flipper.getDisplayedChild() < 1) {
            this.findViewById(R.id.controlBox).setVisibility(View.GONE);
        }

        setBackButton(R.string.back);

        // On tablets, the width fix is applied to the first child of the content root, which is
        // the inflated layout.
        if (Application.isTablet()) {
            View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            Application.setChildWidth((ViewGroup)rootView, R.id.mainLayout);
        }
    }


    /**
     * Checked together with forceShow in showNextPage: the wizard can leave page 1 only when one
     * of the two is true.
     */
    public boolean ready = false;


    /**
     * Static setter that takes the instance explicitly, assigns the flag and returns the value it
     * assigned.
     */
    public static boolean setReady(ActivityApplicationGuide instance, boolean ready) {
        return instance.ready = ready;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The installer is stopped before the receivers go. If a receiver was never registered,
        // unregisterReceiver throws IllegalArgumentException, which skips the remaining unregister
        // calls and is only logged.
        try {
            if (installer != null) {
                installer.stop();
            }
            this.unregisterReceiver(installEndReceiver);
            this.unregisterReceiver(installBeginReceiver);
            this.unregisterReceiver(installSuccessReceiver);
            this.unregisterReceiver(installErrorReceiver);
            this.unregisterReceiver(unauthorizedReceiver);
        }
        catch(IllegalArgumentException iae) {
            Log.e(ActivityApplicationGuide.class.toString(), iae.getMessage(), iae);
        }
        // Outside the try block, so the configuration-menu flag is cleared even when unregistering
        // fails.
        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), false);
    }


    /**
     * true jeśli dopuszczono użytkownika do ekranu na którym wybiera ręczny
     * tryb konfiguracji
     */
    public boolean forceShow = false;
    /**
     * Created lazily on the first onResume and reused on later resumes. It is started in onResume
     * and stopped in onPause.
     */
    public ConnectionMonitor installer;


    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());

        // When "isPromo" reads "true" in any letter case, the local data is wiped. Room links go
        // before rooms, then devices and non-cloud scenes, floorplans, the type tables, heating
        // data and non-cloud device schedules.
        if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            //reset database
            RoomDeviceTable.deleteAll();
            RoomSceneTable.deleteAll();
            RoomTable.deleteAll();

            DeviceTable.deleteAll();
            SceneTable.deleteByCloud(false);

            FloorplanTable.deleteAll();

            RoomTypeTable.deleteAll();
            DeviceTypeTable.deleteAll();
            ProductTypeTable.deleteAll();

            HeatSourceTable.deleteAll();
            TempScheduleTable.deleteAll();
            DeviceScheduleTable.deleteByCloudFlag(false);

            // clear() also erases the "isPromo" key, so it is written back as "false" straight
            // away. Device values are then reset.
            Preferences.INSTANCE.clear();
            Preferences.INSTANCE.writeString("isPromo", "false");
            ElanDao.resetDeviceValues();
        }


        // Creating the monitor only when it is null stops repeated resumes from building several
        // monitors with the same listener.
        if (installer == null) {
            installer = new ConnectionMonitor();
            installer.setListener(this);
        }

        installer.start();

        // Action names are the package name with a fixed suffix, so senders must build the exact
        // same strings, including "INSTALLATION_SUCCESFULL" as spelled here.
        registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));

        registerReceiver(installSuccessReceiver, new IntentFilter(getPackageName() + "INSTALLATION_SUCCESFULL"));
        registerReceiver(installErrorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));
        registerReceiver(unauthorizedReceiver, new IntentFilter(getPackageName() + "UNAUTHORIZED_DEVICE"));


        // pageArguments is rebuilt on every resume, so the "id", "room" or "device" values stored
        // by the editor methods before the activity paused are dropped.
        initPageArguments();
        // "isPromo" is written "false" on every resume, so the wipe above runs once for each time
        // something sets it back to "true".
        Preferences.INSTANCE.writeString("isPromo", "false");
        // The flag stays true while the wizard is in the foreground and is cleared in onPause.
        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), true);
    }

    /**
     * Posts LaunchMainRunnable to run after 4000 ms on a Handler bound to the calling thread's
     * looper. It is reached from the default branch of the page switches.
     */
    public final void finishGuide() {
        Handler handler = new Handler();
        handler.postDelayed(new LaunchMainRunnable(this), 4000);
    }


    /**
     * pokazuje okno dialogowe z komunikatem o pobieraniu nowych danych
     */
    public void showInstallDialog(String resource) {
        // The dialog uses the MaterialDialog style and gets the downloadingNewData string and the
        // given text. Its single "Ok" button uses an EmptyDialogClickListener bound to this
        // activity.
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialDialog);
        dialog.b(this.getString(R.string.downloadingNewData));
        dialog.a(resource);

        dialog.c("Ok", new EmptyDialogClickListener(this));

        dialog.a().show();
    }




    /**
     * A null device is ignored. Otherwise the passed object is marked connected and its
     * availability is saved through ElanDao.
     */
    @Override
    public void onDeviceConnected(Device2 element) {
        if (element == null) {
            return;
        }
        element.connected = true;
        ElanDao.updateAvailability(element);
    }

    /**
     * Mirror of onDeviceConnected: null is ignored, otherwise the device is marked disconnected
     * and saved.
     */
    @Override
    public void onDeviceFailed(Device2 element) {
        if (element == null) {
            return;
        }
        element.connected = false;
        ElanDao.updateAvailability(element);
    }

    /**
     * Changes in the pending host list are ignored by the wizard.
     */
    @Override
    public void onPendingChanged(List<String> pendingHosts) {
    }

    /**
     * The editor methods add keys to this same field ("id", "room", "device") and rewrite "isNew",
     * so its contents depend on which editor was opened last since the latest resume.
     */
    public final void initPageArguments() {
        pageArguments = new Bundle();
        pageArguments.putBoolean("isNew", true);
        pageArguments.putBoolean("fromGuide", true);
    }


    /**
     * usuwa wszystkie fragmenty z menedżera fragmentów
     */
    public final void clearFragments() {
        // The returned list is checked for null before it is used, and null entries inside it are
        // skipped.
        if (d().c() != null) {
            List<Fragment> elements = d().c();
            FragmentTransaction ft = d().a();
            for (Fragment item : elements) {
                if (item != null) {
                    ft.c(item);
                }
            }
            ft.a();
            elements = d().c();
            int size = elements.size();
        }
    }


    /**
     * pokazuje listę urządzeń lub przechodzi dalej, gdy lista jest pusta
     */
    public void showRoomsOrScenesStep() {
        // Clearing runs in both branches. When DeviceTable.getNonHeatCoolAreas() is empty the step
        // is skipped, otherwise DevicesFragment is shown with no pageArguments.
        clearFragments();
        if (DeviceTable.getNonHeatCoolAreas().size() < 1) {
            showNextPage();
        } else {
            // Makes fragmentContent visible and hides the flipper and the control box. It must run
            // before the fragment is placed, so the new fragment can be seen.
            hideFragmentHost();
            FragmentTransaction ft = d().a();
            ft.b(R.id.fragmentContent, Fragment.a(this, DevicesFragment.class.getName()));
            ft.a();
        }
    }


    /**
     * Shows ElanListFragment with the shared arguments. onBackPressed comes here from the device
     * editor and from the search list.
     */
    public void showRoomListFragment() {
        clearFragments();
        hideFragmentHost();
        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, ElanListFragment.class.getName(), pageArguments));
        ft.a();
    }


    /**
     * Shows ElanSearchFragment. The right button reaches it on page 1, whose right label is
     * "auto".
     */
    public void showItemListFragment() {
        clearFragments();
        hideFragmentHost();
        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, ElanSearchFragment.class.getName(), this.pageArguments));
        ft.a();
    }


    /**
     * odkrywa miejsce w ekranie do wyświetlenia
     */
    public void hideFragmentHost() {
        // The fragment area and the flipper are toggled so that only one is visible at a time.
        // showNextPage and showPreviousPage reverse these three settings.
        this.findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
        flipper.setVisibility(View.GONE);
        this.findViewById(R.id.controlBox).setVisibility(View.GONE);
    }


    /**
     * wybór typu urządzenie interkomu którym można sterować z poziomu panelu
     */
    public void openSipPreferences() {
        // Each open method starts a separate activity with "fromGuide" set to true and leaves the
        // flipper on its current page. Returning runs onResume again, which re-registers the
        // receivers and resets pageArguments.
        startActivity(new Intent(this, ActivitySipPreferences.class).putExtra("fromGuide", true));
    }

    /**
     * otwiera ustawienia scen
     */
    public void openSceneSettings() {
        startActivity(new Intent(this, ActivitySceneSettings.class).putExtra("fromGuide", true));
    }


    /**
     * tworzenie i edycja kamer
     */
    public void openCameraSettings() {
        startActivity(new Intent(this, ActivityCamerasSettings.class).putExtra("fromGuide", true));
    }


    /**
     * Reached from the left button on page 6, the login step.
     */
    public void openLoginForm() {
        startActivity(new Intent(this, ActivityAppLoginForm.class).putExtra("fromGuide", true));
    }

    /**
     * wyświetla listę widżetów
     */
    public void showAddElementsFragment() {
        // Shows WidgetListFragment with the shared arguments. It is reached from the left button
        // on page 5, and back from it advances a page.
        clearFragments();
        hideFragmentHost();
        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, WidgetListFragment.class.getName(), this.pageArguments));
        ft.a();
    }


    /**
     * pokazuje listę pokoi lub przechodzi dalej, gdy lista jest pusta
     */
    public void showSceneStepFragment() {
        // When no non-cloud rooms exist (RoomTable.getByCloud(false) is empty) the step is
        // skipped; otherwise RoomsFragment is shown. Back from GuideFragment leads here.
        clearFragments();
        if (RoomTable.getByCloud(false).size() < 1) {
            showNextPage();
        } else {
            hideFragmentHost();
            FragmentTransaction ft = d().a();
            ft.b(R.id.fragmentContent, Fragment.a(this, RoomsFragment.class.getName()));
            ft.a();
        }
    }


    /**
     * tworzy widok do edycji elementu
     * @param elementId id edytowanego elementu lub wartość ujemna,
     * jeśli tworzony jest nowy element
     */
    public void showDeviceEditor(long elementId) {
        // The sign of the id sets "isNew": any id of 0 or more means editing, and a negative id
        // means a new element. The id itself is stored unchanged, so the page 1 call with -1L
        // stores isNew=true and id=-1.
        clearFragments();
        hideFragmentHost();

        if (elementId >= 0) {
            this.pageArguments.putBoolean("isNew", false);
        } else {
            this.pageArguments.putBoolean("isNew", true);
        }
        this.pageArguments.putLong("id", elementId);

        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, AddElanFragment2.class.getName(), this.pageArguments));
        ft.a();
    }

    /**
     * tworzy widok do edycji elementu
     */
    public void showRoomEditor(Room element) {

        clearFragments();
        hideFragmentHost();

        this.pageArguments.putSerializable("room", element);

        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, GuideFragment.class.getName(), this.pageArguments));
        ft.a();
    }


    /**
     * tworzy widok do edycji elementu
     */
    public void showDeviceSettings(Device element) {

        clearFragments();
        hideFragmentHost();

        this.pageArguments.putSerializable("device", element);
        FragmentTransaction ft = d().a();
        ft.b(R.id.fragmentContent, Fragment.a(this, DeviceAddFragment.class.getName(), this.pageArguments));
        ft.a();
    }


    /**
     * przejście do kolejnego kroku konfiguracji
     */
    public void showNextPage() {

        if (d().b() > 0) {
            d().e();
        }

        // Page 1 is a gate: with neither ready nor forceShow set, the method returns before any
        // visibility change, so a visible fragment stays visible.
        if (flipper.getDisplayedChild() == 1 && !ready && !forceShow) {
            return;
        }
        this.findViewById(R.id.fragmentContent).setVisibility(View.GONE);
        flipper.setVisibility(View.VISIBLE);
        this.findViewById(R.id.controlBox).setVisibility(View.VISIBLE);
        // After advancing, page 6 is skipped in non-cloud builds. In cloud builds it is skipped
        // only when the cloud feature dialog was shown and the user chose not to use cloud
        // features. For example, going forward from page 5 in a non-cloud build lands on page 7
        // with the addCameras label.
        flipper.showNext();

        if (!AppConfig.cloudBuild) {
            if (flipper.getDisplayedChild() == 6) {
                flipper.showNext();
            }
        }
        else {
            if (Preferences.INSTANCE.readBoolean(getString(R.string.wasCloudFeatureDialogShowed)) && Preferences.INSTANCE.readBoolean(getString(R.string.dontUseCloudFeatures))) {
                if (flipper.getDisplayedChild() == 6) {
                    flipper.showNext();
                }
            }
        }

        // The left control box shows from page 3 onwards, except on the last child of the flipper.
        if (flipper.getDisplayedChild() >= 3 && flipper.getDisplayedChild() != flipper.getChildCount() - 1) {
            this.findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
        }

        switch (flipper.getDisplayedChild()) {
            case 1:
                this.leftButtonText.setText(this.getString(R.string.manually));
                this.rightButtonText.setText(this.getString(R.string.auto));
                break;
            case 2:
                this.leftButtonText.setText(this.getString(R.string.addRoom));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 3:
                this.leftButtonText.setText(this.getString(R.string.addElements));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 4:
                this.leftButtonText.setText(this.getString(R.string.addScenes));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 5:
                this.leftButtonText.setText(this.getString(R.string.addWidgets));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 6:
                this.leftButtonText.setText(this.getString(R.string.login));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 7:
                this.leftButtonText.setText(this.getString(R.string.addCameras));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 8:
                this.leftButtonText.setText(this.getString(R.string.addIntercom));
                this.rightButtonText.setText(this.getString(R.string.complete));
                break;
            // Any index outside 1 to 8, including 0 when advancing past the last child wraps the
            // flipper around, hides the bottom controls and schedules the end of the guide.
            default:
                findViewById(R.id.bottomControll).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.controlBox).setVisibility(View.GONE);
                finishGuide();
                break;
        }


        // The step counter text comes from the displayed page's tag, and an untagged page clears
        // it.
        if (this.flipper.getChildAt(this.flipper.getDisplayedChild()).getTag() != null) {
            this.counterText.setText(this.flipper.getChildAt(this.flipper.getDisplayedChild()).getTag().toString());
        } else {
            this.counterText.setText("");
        }
    }


    /**
     * przejście do poprzedniego kroku konfiguracji
     */
    public void showPreviousPage() {
        if (d().b() > 0) {
            d().e();
        }

        this.findViewById(R.id.fragmentContent).setVisibility(View.GONE);
        flipper.setVisibility(View.VISIBLE);
        this.findViewById(R.id.controlBox).setVisibility(View.VISIBLE);
        // Going back skips page 6 only in non-cloud builds. Unlike showNextPage, cloud builds step
        // onto page 6 here even when cloud features were declined.
        flipper.showPrevious();

        if (!AppConfig.cloudBuild) {
            if (flipper.getDisplayedChild() == 6) {
                flipper.showPrevious();
            }
        }


        if (flipper.getDisplayedChild() >= 3 && flipper.getDisplayedChild() != flipper.getChildCount() - 1) {
            this.findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
        }

        switch (flipper.getDisplayedChild()) {
            case 1:
                this.leftButtonText.setText(this.getString(R.string.manually));
                this.rightButtonText.setText(this.getString(R.string.auto));
                break;
            case 2:
                this.leftButtonText.setText(this.getString(R.string.addRoom));
                this.rightButtonText.setText(this.getString(R.string.next));
                // Returning to page 2 while "CLOUD_CONNECTED" is set ends the cloud session. It
                // stops CloudWebSocketService, blanks the stored auth key, clears the flag and
                // disables the detectors.
                if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                    stopService(new Intent(this, CloudWebSocketService.class));
                    Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", "");
                    Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", false);
                    Application.getInstance().disableDetectors();
                }
                break;
            case 3:
                this.leftButtonText.setText(this.getString(R.string.addElements));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 4:
                this.leftButtonText.setText(this.getString(R.string.addScenes));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 5:
                this.leftButtonText.setText(this.getString(R.string.addWidgets));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 6:
                this.leftButtonText.setText(this.getString(R.string.login));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            case 7:
                this.leftButtonText.setText(this.getString(R.string.addCameras));
                this.rightButtonText.setText(this.getString(R.string.next));
                break;
            // Reaching page 8 backwards labels the left button addContact, while showNextPage uses
            // addIntercom for the same page.
            case 8:
                this.leftButtonText.setText(this.getString(R.string.addContact));
                this.rightButtonText.setText(this.getString(R.string.complete));
                break;
            default:
                findViewById(R.id.bottomControll).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.controlBox).setVisibility(View.GONE);
                finishGuide();

                break;
        }

        if (this.flipper.getChildAt(this.flipper.getDisplayedChild()).getTag() != null) {
            this.counterText.setText(this.flipper.getChildAt(this.flipper.getDisplayedChild()).getTag().toString());
        } else {
            this.counterText.setText("");
        }
    }


    @Override
    public void onClick(View view) {
        // The left button acts only on pages below 9, with one action per page. On page 0 it
        // simply advances.
        switch (view.getId()) {
            case R.id.leftButton:
                if (flipper.getDisplayedChild() < 9) {
                    switch (flipper.getDisplayedChild()) {
                        case 0:
                            showNextPage();
                            break;
                        case 1:
                            showDeviceEditor(-1L);
                            break;
                        case 2:
                            showRoomEditor(new Room());
                            break;
                        case 3:
                            showDeviceSettings(new Device());
                            break;
                        case 4:
                            openSceneSettings();
                            break;
                        case 5:
                            showAddElementsFragment();
                            break;
                        case 6:
                            openLoginForm();
                            break;
                        case 7:
                            openCameraSettings();
                            break;
                        case 8:
                            openSipPreferences();
                            break;
                    }
                }
                break;
            case R.id.rightButton:
                // On the pages between the first and the last, the right button advances, except
                // on page 1, where it opens the search list instead.
                if (flipper.getDisplayedChild() > 0 && flipper.getDisplayedChild() != flipper.getChildCount() - 1) {
                    if (flipper.getDisplayedChild() != 1) {
                        showNextPage();
                    } else {
                        showItemListFragment();
                    }
                } else {

                    // On page 0 or the last page, the right button leaves the wizard. If any
                    // non-cloud device is selected, the cloud-side data is deleted first: cameras,
                    // channel events, cloud scenes, their contract rows and cloud device
                    // schedules.
                    List<Device2> selected = ElanDao.getSelectedList(false);
                    if (selected.size() > 0) {
                        CameraStore.deleteAll();
                        ChannelEvents.deleteAll();
                        SceneTable.deleteByCloud(true);
                        CloudScenesContract.deleteAll();
                        DeviceScheduleTable.deleteByCloudFlag(true);
                    }


                    // The tablet or phone main activity is started, and this activity is not
                    // finished here.
                    if (Application.isTablet()) {
                        startActivity(new Intent(this, ActivityMainTablet.class));
                    }
                    else {
                        startActivity(new Intent(this, ActivityMain.class));
                    }
                }
                break;
            case R.id.controlBoxLeft:
                // Steps back only from page 3 onwards and only while the flipper, not a fragment,
                // is on screen.
                if (flipper.getDisplayedChild() > 2 && flipper.getVisibility() == View.VISIBLE) {
                    showPreviousPage();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (d().b() > 0) {
            d().e();
        }
        // While a fragment is shown, the fragment currently in fragmentContent picks the step to
        // return to. The editor and search list go back to the room list, and the room editor goes
        // to the room step. The device editor goes to the device step, and the list fragments
        // advance the wizard.
        if (this.findViewById(R.id.fragmentContent).getVisibility() == View.VISIBLE) {
            if (d().a(R.id.fragmentContent) instanceof AddElanFragment2
                    || d().a(R.id.fragmentContent) instanceof ElanSearchFragment) {
                showRoomListFragment();
            }
            if (d().a(R.id.fragmentContent) instanceof GuideFragment) {
                showSceneStepFragment();
            }
            if (d().a(R.id.fragmentContent) instanceof RoomsFragment) {
                showNextPage();
            }
            if (d().a(R.id.fragmentContent) instanceof DeviceAddFragment) {
                showRoomsOrScenesStep();
            }
            if (d().a(R.id.fragmentContent) instanceof DevicesFragment) {
                showNextPage();
            }
            if (d().a(R.id.fragmentContent) instanceof WidgetListFragment) {
                showNextPage();
            }
        }

        // With the flipper showing on page 3 or later, but not the last page, back steps to the
        // previous page. On pages 1 and 2 it does nothing.
        if (flipper.getDisplayedChild() > 2 && flipper.getDisplayedChild() != flipper.getChildCount() - 1 && flipper.getVisibility() == View.VISIBLE) {
            showPreviousPage();
        }
        // Only on page 0 does the default back handling run.
        if(flipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        }
    }

}
