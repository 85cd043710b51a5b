/*
 * Hosts the alarm page. It chooses the white or plain layout from a stored boolean preference,
 * then starts an AlarmAnimator on a Handler that it exposes, together with the flag, for the
 * animator's use.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.Preferences;
import android.support.v4.app.Fragment;
import cz.dratemex.ihc_mairf_cloud.R;

/**
 * The page with the alarm animation
 */
public class AlarmFragment extends Fragment {
    public Handler myHandler;

    public boolean whiteEnabled=false;

    public AlarmFragment() {
        super();
    }

    public Handler getHandler(){
        return this.myHandler;
    }

    public boolean isWhiteEnabled() {
        return whiteEnabled;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is read once here and drives both the layout choice below and every drawable
        // choice in AlarmAnimator, which keeps the two matched.
        this.whiteEnabled = Preferences.INSTANCE.readBoolean(this.a(R.string.enableWhite));
        View v = inflater.inflate(this.whiteEnabled ? R.layout.white_fragment_alarm : R.layout.fragment_alarm, container, false);
        // Must be assigned before the animator is posted, since each run calls getHandler() to
        // repost. The no-argument constructor binds the Handler to the Looper of the thread
        // running this method.
        this.myHandler = new Handler();
        AlarmAnimator timerUpdater=new AlarmAnimator(this, v);
        this.myHandler.postDelayed(timerUpdater, 75);
        return v;
    }

}
