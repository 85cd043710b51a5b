package cz.dratemex.ihcmarf;

import android.app.Activity;

import app.database.RoomTable;
import app.device.Room;
import app.ui.RoomsFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLogin;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivityPromo;
import cloud.StandInCloud;
import elan.StandInElan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the stand-in eLAN and the stand-in cloud on this machine, then the app from its launcher activity under
 * Robolectric, as a phone or (with -Dtablet=true) as a tablet. It signs in to the stand-in through the
 * app's own setup guide and prints each screen it reaches with the texts it shows, then the rooms and
 * devices of the main screen. Run with: mvn -q test -Dtest=StartProgram [-Dtablet=true]
 * With -Ddemo=true it starts a stand-in eLAN at the demo address instead and presses "demo" on the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("demo")) {
            demo();
            return;
        }
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        }
        AppDriver.searchHere();
        String user = System.getProperty("elan.user", "admin");
        String password = System.getProperty("elan.password", "elkoep");
        StandInElan elan = StandInElan.start(Integer.getInteger("elan.port", 0), user, password);
        System.out.println("stand-in eLAN on 127.0.0.1:" + elan.getPort());
        // the app's cloud_ip_port names port 8443 of cloud.example, which the test run's hosts file leads here
        StandInCloud cloud = StandInCloud.start(8443);
        elan.useCloud(cloud);
        System.out.println("stand-in cloud on 127.0.0.1:" + cloud.getPort() + " (cloud.example), user user@example.com");
        try {
            AppDriver app = new AppDriver(true) {
                @Override
                public void run(long millis) {
                    Activity before = current();
                    super.run(millis);
                    if (current() != before) {
                        System.out.println("   shows: " + texts());
                    }
                }
            };
            app.openElanForm();
            System.out.println("   eLAN form: name Home, address 127.0.0.1, port " + elan.getPort() + ", user " + user);
            app.fillElanForm("Home", "127.0.0.1", String.valueOf(elan.getPort()), user, password);
            app.finishGuide();
            app.runUntil(Boolean.getBoolean("tablet") ? ActivityMainTablet.class : ActivityMain.class, 10000);
            app.run(2000);
            System.out.println("== main screen: " + app.current().getClass().getSimpleName());
            System.out.println("   shows: " + app.texts());
            if (app.current() instanceof ActivityMain) {
                RoomsFragment rooms = (RoomsFragment) ActivityMain.getPagerAdapter((ActivityMain) app.current()).menuItems.get(0);
                for (Room room : rooms.roomView.rooms) {
                    System.out.println("   room: " + room.label);
                }
                rooms.onRoomClicked(rooms.roomView.rooms.get(0));
                app.run(3000);
                System.out.println("   shows: " + app.texts());
            }
        } finally {
            cloud.stop();
            elan.stop();
        }
    }

    /** The demo: the promo eLAN (demo.example:8090, user and password demo, which the hosts file leads here) and its house. */
    private void demo() throws Exception {
        StandInElan elan = StandInElan.start(8090, "demo", "demo");
        System.out.println("stand-in demo eLAN on 127.0.0.1:" + elan.getPort() + " (demo.example)");
        try {
            AppDriver app = new AppDriver(true);
            app.start();
            app.runUntil(ActivityAppLogin.class, 5000);
            System.out.println("   shows: " + app.texts());
            app.click(R.id.demo);
            app.runUntil(ActivityPromo.class, 5000);
            app.until(() -> RoomTable.getAll().size() > 0 && app.texts().size() > 2, 30000);
            for (Room room : RoomTable.getAll()) {
                System.out.println("   room: " + room.label);
            }
            System.out.println("   shows: " + app.texts());
        } finally {
            elan.stop();
        }
    }
}
