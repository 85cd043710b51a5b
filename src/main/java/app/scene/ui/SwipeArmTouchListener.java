/*
 * Turns a vertical touch gesture into arming. The press height is stored on the host, and a
 * release that does not end more than 10 px above it sets flag to false, passes that to
 * setTimedRunning, and switches the lock and unlock icons and texts to the armed look.
 */
package app.scene.ui;

import android.view.MotionEvent;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

public class SwipeArmTouchListener implements android.view.View.OnTouchListener {

    public final DeviceDialog host;
    public final SceneSettingsFragment.ActionValue flag;
    public final android.widget.ImageView lockIcon;
    public final android.widget.ImageView unlockIcon;
    public final android.view.View root;

    public SwipeArmTouchListener(DeviceDialog hostIn, SceneSettingsFragment.ActionValue flagIn, android.widget.ImageView lockIconIn, android.widget.ImageView unlockIconIn, android.view.View rootIn) {
        host = hostIn;
        flag = flagIn;
        lockIcon = lockIconIn;
        unlockIcon = unlockIconIn;
        root = rootIn;
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent ev) {
        // Only press and release are handled; move and cancel events fall through with no effect.
        switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Saved on the host so the release check in a later event can compare against it.
				host.sweepPosition = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Release within 10 px of the press point or below it
				if ((ev.getY() <= DeviceDialog.getSweepPosition(host) + 10.0f && ev.getY() >= DeviceDialog.getSweepPosition(host) - 10.0f)
						|| ev.getY() >= DeviceDialog.getSweepPosition(host)) {

					// Together the two tests accept any release Y of at least the press Y minus
					// 10: with a press at Y 200, releases at 195 or 400 arm, while 185 does
					// nothing. Android Y grows downward, so a hold or a downward swipe passes.
					flag.value = false;
					DeviceDialog.setTimedRunning(host, ((Boolean) flag.value).booleanValue());
					lockIcon.setImageResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.w_alarm_zamek_zamkly_sedy
									: R.drawable.bily_zamek_zamkly);
					unlockIcon.setImageResource(DeviceDialog.getWhiteEnabled( host)
									? R.drawable.w_alarm_zamek_odemceny_svsedy
									: R.drawable.sedy_zamek_odemceny);

					((TextView) root.findViewById(R.id.lock)).setText(host.getString(R.string.alarmArmed));
					((TextView) root.findViewById(R.id.lock)).setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.purple)
									: host.getResources().getColor(android.R.color.holo_blue_light));

					((TextView) root.findViewById(R.id.unlock)).setText(host.getString(R.string.alarmDisarm));
					((TextView) root.findViewById(R.id.unlock)).setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.w_grey)
									: host.getResources().getColor(android.R.color.white));
				}
				break;
		}
		// Returning true claims the gesture, so the view keeps receiving the release event after
		// ACTION_DOWN.
		return true;
    }
}
