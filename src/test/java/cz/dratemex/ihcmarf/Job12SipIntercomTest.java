package cz.dratemex.ihcmarf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.activity.ActivitySipAddContact;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;
import cz.dratemex.ihcmarf.activity.ActivitySipIncomingCall;
import cz.dratemex.ihcmarf.activity.ActivitySipList;
import cz.dratemex.ihcmarf.activity.ActivitySipOutgoingCall;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job12SipIntercomTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void intercomSettingsContactOutgoingAndIncomingCalls() {
        assertTrue(app.signIn(elan, 20000));

        // Settings > Advanced > intercom preferences: server, name, password, switched on
        app.click(R.id.sideMenuBtn);
        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 20000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 20000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.sipPreference));
        assertTrue(app.runUntil(ActivitySipPreferences.class, 20000));
        app.type(R.id.sipServerkey, "127.0.0.1");
        app.type(R.id.sipNamekey, "flat12");
        app.type(R.id.sipPasswordkey, "secret");
        app.click(R.id.sipkey);
        assertTrue(app.until(LinphoneService::isReady, 20000));
        // the account is registered; switched off, it is gone; switched on again, it is back
        String on = app.current().getString(R.string.isOn);
        assertTrue(app.until(() -> on.equals(text(R.id.status)), 20000));
        app.click(R.id.sipkey);
        assertTrue(app.until(() -> app.current().getString(R.string.isOff).equals(text(R.id.status)), 20000));
        app.click(R.id.sipkey);
        assertTrue(app.until(() -> on.equals(text(R.id.status)), 20000));

        // a contact, in the intercom's contacts of Advanced settings
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 20000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.sip_contacts));
        assertTrue(app.runUntil(ActivitySipList.class, 20000));
        app.click(R.id.sipAddBtn);
        assertTrue(app.runUntil(ActivitySipAddContact.class, 20000));
        app.type(R.id.nameEdit, "Front door");
        app.click(R.id.saveContact);
        assertEquals(app.current().getString(R.string.errorSipName), app.lastToast());
        app.type(R.id.sipNameEdit, "door1");
        app.type(R.id.sipSwitchCodeEdit, "5");
        app.click(R.id.saveContact);
        assertTrue(app.runUntil(ActivitySipList.class, 20000));
        assertTrue(app.until(() -> app.texts().contains("Front door"), 20000));
        // one more of the same SIP name is refused with a word, and its form stays open
        app.click(R.id.sipAddBtn);
        assertTrue(app.runUntil(ActivitySipAddContact.class, 20000));
        app.type(R.id.nameEdit, "Garden gate 2");
        app.type(R.id.sipNameEdit, "door1");
        app.click(R.id.saveContact);
        assertEquals(app.current().getString(R.string.errorNameDuplicate), app.lastToast());
        assertTrue(app.current() instanceof ActivitySipAddContact);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySipList.class, 20000));

        // back to the main screen, whose pages now end with the intercom's contacts
        for (int i = 0; i < 10 && !(app.current() instanceof ActivityMain); i++) {
            app.current().onBackPressed();
            app.run(500);
        }
        String intercom = app.current().getString(R.string.intercom).toUpperCase();
        for (int i = 0; i < 10 && !intercom.equals(text(R.id.actual)); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(intercom, text(R.id.actual));

        // an outgoing call: ringing, answered by the door station, ended
        ListView contacts = findShownList();
        assertTrue(app.until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1, 20000));
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        contacts.performItemClick(contacts.getChildAt(0), 0, contacts.getItemIdAtPosition(0));
        assertTrue(app.runUntil(ActivitySipOutgoingCall.class, 20000));
        assertEquals("Front door", text(R.id.sipIncomingCallName));
        LinphoneCore lc = LinphoneManager.getLc();
        assertTrue(app.until(() -> ((ActivitySipOutgoingCall) app.current()).callActive, 20000));
        try {
            // the door station answers
            lc.acceptCall(lc.getCurrentCall());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(app.runUntil(ActivitySipInCall.class, 20000));
        assertEquals("Front door", text(R.id.sipInCallName));
        assertTrue(app.until(() -> text(R.id.sipInCallTime).matches("00:00:0[1-9]"), 20000));
        app.click(R.id.sipInCallEndCallSingle);
        assertTrue(app.runUntil(ActivityMain.class, 20000));
        assertEquals(0, lc.getCallsNb());

        // an incoming call from the door station opens the incoming-call screen; accepted, the call goes on
        lc.receiveCall("sip:door1@127.0.0.1");
        assertTrue(app.runUntil(ActivitySipIncomingCall.class, 20000));
        assertEquals("Front door", text(R.id.sipIncomingCallName));
        app.click(R.id.sipIncomingCallAcceptBtn);
        assertTrue(app.runUntil(ActivitySipInCall.class, 20000));
        assertEquals("Front door", text(R.id.sipInCallName));
        assertEquals(1, lc.getCallsNb());
        app.click(R.id.sipInCallEndCallSingle);
        assertTrue(app.runUntil(ActivityMain.class, 20000));
        assertEquals(0, lc.getCallsNb());

        // another incoming call, the door unlocked from the incoming-call screen: the switch code sent, the call ended
        LinphoneCall unlocked = lc.receiveCall("sip:door1@127.0.0.1");
        assertTrue(app.runUntil(ActivitySipIncomingCall.class, 20000));
        app.click(R.id.sipIncomingCallUnlock);
        assertTrue(app.runUntil(ActivityMain.class, 20000));
        assertEquals("5", unlocked.getSentDtmfs());
        assertEquals(0, lc.getCallsNb());
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private ListView findShownList() {
        View pager = app.current().findViewById(R.id.fragmentPager);
        return (ListView) AppDriver.findShown(pager, R.id.sipList);
    }
}
