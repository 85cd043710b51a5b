package app.scene.ui;

import android.view.MotionEvent;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

public class SwipeDisarmTouchListener implements android.view.View.OnTouchListener {

    public final SourceForProtocol host;
    public final iProtocol.ActionState flag;
    public final android.widget.ImageView lockIcon;
    public final android.widget.ImageView unlockIcon;
    public final android.view.View root;

    public SwipeDisarmTouchListener(SourceForProtocol hostIn, iProtocol.ActionState flagIn, android.widget.ImageView lockIconIn, android.widget.ImageView unlockIconIn, android.view.View rootIn) {
        host = hostIn;
        flag = flagIn;
        lockIcon = lockIconIn;
        unlockIcon = unlockIconIn;
        root = rootIn;
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent ev) {
        switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				SourceForProtocol.setBrightnessLevel(host, ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				// Release within 10 px of the press point or above it
				if ((ev.getY() <= SourceForProtocol.getBrightnessLevel(host) + 10.0f && ev.getY() >= SourceForProtocol.getBrightnessLevel(host) - 10.0f)
						|| ev.getY() <= SourceForProtocol.getBrightnessLevel(host)) {
					flag.value = true;
					SourceForProtocol.setTimedRunning(host, ((Boolean) flag.value).booleanValue());

					lockIcon.setImageResource(SourceForProtocol.getWhiteEnabled( host) ? R.drawable.w_alarm_zamek_zamkly_svsedy
									: R.drawable.sedy_zamek_zamkly);
					unlockIcon.setImageResource(SourceForProtocol.getWhiteEnabled( host) ? R.drawable.w_alarm_zamek_odemceny_sedy
									: R.drawable.bily_zamek_odemceny);
					((TextView) root.findViewById(R.id.lock)).setText(host.getString(R.string.alarmArm));
					((TextView) root.findViewById(R.id.lock)).setTextColor(SourceForProtocol.getWhiteEnabled( host) ? host.getResources().getColor(R.color.w_grey)
								: host.getResources().getColor(android.R.color.white));

					((TextView) root.findViewById(R.id.unlock)).setText(host.getString(R.string.alarmDisarmed));
					((TextView) root.findViewById(R.id.unlock)).setTextColor(SourceForProtocol.getWhiteEnabled( host) ? host.getResources().getColor(R.color.purple)
									: host.getResources().getColor(android.R.color.holo_blue_light));

				}
				break;
		}
		return true;
    }
}
