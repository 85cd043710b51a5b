/*
 * Timer task that advances the call activity's tick counter on the timer thread, then posts a
 * CallTimeUpdater so the time text is refreshed on the UI thread.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import java.util.TimerTask;

public class CallTimerTask extends TimerTask {

    public final ActivitySipInCall call;

    public CallTimerTask(ActivitySipInCall call){
        this.call = call;
    }

    @Override
    public void run() {
        ActivitySipInCall.nextTick(call);
        call.runOnUiThread(new CallTimeUpdater(this));
    }
}
