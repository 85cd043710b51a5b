/*
 * Runnable that, when run, puts the steady voice icon back on the pop-up's image view, replacing
 * whatever drawable it showed.
 */
package app.voice;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.voice.VoicePopUp;

public class SteadyIconRunnable implements Runnable {

    public final VoicePopUp popUp;

    public SteadyIconRunnable(VoicePopUp popUp) {
        this.popUp = popUp;
    }

    @Override
    public void run() {
        VoicePopUp.getImageView(popUp).setImageResource(R.drawable.hlas_steady);
    }
}
