/*
 * Builds the main menu pages once, at construction, as a list of fragments whose order is the page
 * order, chosen from preferences and database contents. a() and b(position) only read that list,
 * so a change of settings or data is seen only by a new adapter.
 */
package app.picker;

import android.content.Context;

import app.camera.ui.CameraListFragment;
import app.database.CameraStore;
import app.database.CameraTable;
import app.database.ElanDao;
import app.database.RoomTable;
import app.ui.AlarmFragment;
import app.ui.EnergyOverviewFragment;
import app.ui.RoomsFragment;
import cz.dratemex.ihcmarf.scenes.FragScenes;
import app.ui.SipCallFragment;
import app.ui.SipContactsFragment;
import app.ui.WeatherFragment;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.FragDevices;

import java.util.ArrayList;

public class MainMenuAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public android.support.v4.app.FragmentManager fragmentManager;
    public ArrayList<android.support.v4.app.Fragment> menuItems = new ArrayList<android.support.v4.app.Fragment>();

    public Context context;

    public MainMenuAdapter(android.support.v4.app.FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        menuItems.clear();
        b();
        menuItems = null;
        this.menuItems = new ArrayList<>();
        // The context must be set before buildMenu, which reads string resources through it.
        this.context = context;
        buildMenu();
    }

    @Override
    public int a() {
        return menuItems.size();
    }

    @Override
    public android.support.v4.app.Fragment b(int position) {
        // An empty menu yields null instead of an index error; otherwise position must be below
        // a().
        if (menuItems.size() > 0) return menuItems.get(position);
        else return null;
    }

    public void buildMenu() {
        // Pages are appended in a fixed order: alarm, cameras, devices or rooms, scenes, weather,
        // intercom, energy. An optional page that is skipped leaves no gap.
        if (Preferences.INSTANCE.readBoolean(context.getString(R.string.alarmKey))) {
            menuItems.add(new AlarmFragment());
        }
        boolean cams = CameraTable.count2() > 0;
        if (cams) {
            menuItems.add(new CameraListFragment());
        }
        // A single device page replaces the rooms list when there is exactly one entry in total:
        // one room and no CameraStore channels, or no rooms and one channel. With one room and one
        // channel the rooms page is used.
        if((RoomTable.count3() == 1 && CameraStore.getAll().size() == 0 )
                || (RoomTable.count3() == 0 && CameraStore.getAll().size() == 1 )){
            menuItems.add(new FragDevices());
        }
        else{
            menuItems.add(new RoomsFragment());
        }
        menuItems.add(new FragScenes());
        // The weather, intercom and energy pages also need the CLOUD_CONNECTED preference to be
        // false.
        if (Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWeather))&&!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            menuItems.add(new WeatherFragment());
        }
        if (Preferences.INSTANCE.readBoolean(context.getString(R.string.sipkey))&&!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            // The call page is used when the intercom type preference equals one fixed resource
            // string, and the contacts page otherwise.
            if (Preferences.INSTANCE.readString(context.getString(R.string.intercomTypeSet)).equals(context.getString(R.string.intercomTypeDahua))) {
                menuItems.add(new SipCallFragment());
            } else {
                menuItems.add(new SipContactsFragment());
            }
        }
        if(ElanDao.getSelectedRfpm()!=null&&!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")){
            menuItems.add(new EnergyOverviewFragment());
        }
    }
}
