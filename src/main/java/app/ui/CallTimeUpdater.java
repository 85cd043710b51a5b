/*
 * Shows the in-call duration on the UI thread by reading the call activity's tick count and
 * writing it into the call-time text view, formatted as a time.
 */
package app.ui;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import java.util.GregorianCalendar;

public class CallTimeUpdater implements Runnable {

    public final CallTimerTask owner;

    public CallTimeUpdater(CallTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The tick count fills the seconds field of an otherwise zero calendar, and the lenient
        // calendar rolls extra seconds into minutes and hours, so 75 ticks format as 1 minute 15
        // seconds.
        GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, 0, 0, ActivitySipInCall.getTickCount(owner.call));
        ((TextView)owner.call.findViewById(R.id.sipInCallTime)).setText(ActivitySipInCall.getTimeFormat().format(calendar.getTime()));
    }
}
