/*
 * Drives a repeating dot animation inside the device dialog's view. Each run calls
 * bindPuntikImages on the view and then, depending on the current step, sets one pair of dot
 * images to w_alarm_fialovy_puntik_jezdic or bily_puntik_jezdic. The dialog's timed-running flag
 * picks the up row or the down row. It then advances the step and reposts itself on the dialog's
 * handler, so the same instance keeps cycling until it is removed from that handler.
 */
package app.scene.ui;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;

public class DotAnimator implements Runnable {
    public final DeviceDialog controlSource;
    public final View view;
    /**
     * Which numbered pair run() lights. It starts at 0, is reset to 0 after pair 5 and is
     * incremented at the end of every run.
     */
    public int step;

    public DotAnimator(DeviceDialog controlSource, View view) {
        this.controlSource = controlSource;
        this.view = view;
        this.step = 0;
    }

    @Override
    public void run() {
        // Runs before the step-specific images are set, so the pair chosen below is applied on top
        // of whatever bindPuntikImages sets.
        controlSource.bindPuntikImages(view);

        // Step 0 matches no branch, so the very first run only calls bindPuntikImages. Steps 1 to
        // 5 each select the ids with that number, up1_1/up1_2 through up5_1/up5_2 or the matching
        // down ids.
        if (step == 1) {
            // With the timed flag off the up pair is used, with it on the down pair. Both images
            // of the pair get the same drawable, picked by the white flag.
            if (!DeviceDialog.getTimedRunning(controlSource)) {
                ((ImageView) view.findViewById(R.id.up1_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.up1_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            } else {
                ((ImageView) view.findViewById(R.id.down1_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.down1_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            }
        } else if (step == 2) {
            if (!DeviceDialog.getTimedRunning(controlSource)) {
                ((ImageView) view.findViewById(R.id.up2_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.up2_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            } else {
                ((ImageView) view.findViewById(R.id.down2_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.down2_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            }
        } else if (step == 3) {
            if (!DeviceDialog.getTimedRunning(controlSource)) {
                ((ImageView) view.findViewById(R.id.up3_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.up3_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            } else {
                ((ImageView) view.findViewById(R.id.down3_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.down3_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            }
        } else if (step == 4) {
            if (!DeviceDialog.getTimedRunning(controlSource)) {
                ((ImageView) view.findViewById(R.id.up4_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.up4_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            } else {
                ((ImageView) view.findViewById(R.id.down4_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.down4_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            }
        } else if (step == 5) {
            if (!DeviceDialog.getTimedRunning(controlSource)) {
                ((ImageView) view.findViewById(R.id.up5_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.up5_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            } else {
                ((ImageView) view.findViewById(R.id.down5_1)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
                ((ImageView) view.findViewById(R.id.down5_2)).setImageResource(
                        DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            }
            // Resetting to 0 here and incrementing below makes the next run use step 1. After the
            // first frame the cycle is 1, 2, 3, 4, 5, 1, and so on, and the empty step 0 never
            // recurs.
            step = 0;
        }

        step++;

        // Reposts every 200 ms with no stop condition, so a full pass over the five pairs takes
        // about a second. It keeps running until this runnable is removed from
        // controlSource.handler.
        controlSource.handler.postDelayed(this, 200);
    }
}
