/*
 * Animates a five-step running-dot sequence on a view owned by an AlarmFragment, re-posting itself
 * on that fragment's handler every 200 ms. Each tick first calls setDotImages on the view. Then,
 * for steps 1 to 5, it sets that step's pair of dots to the highlight drawable, using the up row
 * while the fragment is not armed and the down row while it is. The step counter wraps from 5 back
 * to 1, so after the first tick a full sweep takes 1000 ms. The armed and theme flags are re-read
 * on every tick, so a change shows within one step.
 */
package app.alarm.ui;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;

public class ArrowBlinker implements Runnable {
    /**
     * Root view that is searched for the up and down dot image views on every tick.
     */
    private final View arrowsView;
    /**
     * Supplies the theme flag, the armed flag, setDotImages and the handler this task re-posts
     * itself to.
     */
    private final AlarmFragment ownedStore;
    /**
     * Position in the sequence. It starts at 0, which lights no pair, and afterwards cycles from 1
     * to 5.
     */
    private int step;

    public ArrowBlinker(AlarmFragment fragment, View view) {
        ownedStore = fragment;
        arrowsView = view;
        step = 0;
    }

    @Override
    public void run() {
        // Runs on every tick before the step's pair is set, including step 0, where it is the only
        // change made to the view.
        ownedStore.setDotImages(arrowsView);

        // When not armed the upN pair is lit, and when armed the downN pair. Within a pair both
        // ternaries resolve to the same drawable for a given theme, so the two dots of a step
        // always match.
        if (step == 1) {
            if (!ownedStore.isArmed()) {
                ((ImageView) arrowsView.findViewById(R.id.up1_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.up1_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            } else {
                ((ImageView) arrowsView.findViewById(R.id.down1_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.down1_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            }
        } else if (step == 2) {
            if (!ownedStore.isArmed()) {
                ((ImageView) arrowsView.findViewById(R.id.up2_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.up2_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            } else {
                ((ImageView) arrowsView.findViewById(R.id.down2_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.down2_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            }
        } else if (step == 3) {
            if (!ownedStore.isArmed()) {
                ((ImageView) arrowsView.findViewById(R.id.up3_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.up3_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            } else {
                ((ImageView) arrowsView.findViewById(R.id.down3_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.down3_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            }
        } else if (step == 4) {
            if (!ownedStore.isArmed()) {
                ((ImageView) arrowsView.findViewById(R.id.up4_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.up4_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            } else {
                ((ImageView) arrowsView.findViewById(R.id.down4_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.down4_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            }
        } else if (step == 5) {
            if (!ownedStore.isArmed()) {
                ((ImageView) arrowsView.findViewById(R.id.up5_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.up5_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            } else {
                ((ImageView) arrowsView.findViewById(R.id.down5_1)).setImageResource(ownedStore.isWhiteTheme() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) arrowsView.findViewById(R.id.down5_2)).setImageResource(!ownedStore.isWhiteTheme() ? R.drawable.bily_puntik_jezdic : R.drawable.w_alarm_fialovy_puntik_jezdic);
            }
            // Reset to 0 so the increment below makes the next tick step 1. Step 0 is therefore
            // reached only on the very first run.
            step = 0;
        }
        step++;
        // Schedules the next tick 200 ms later on the fragment's handler. Nothing in this class
        // removes the callback, so the loop keeps going until something else removes it.
        ownedStore.handler.postDelayed(this, 200);
    }
}
