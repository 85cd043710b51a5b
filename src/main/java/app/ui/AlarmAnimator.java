/*
 * Cycles a highlight through five rows of dot images on the alarm page, applied identically to an
 * upper and a lower group. AlarmFragment inflates the view, creates the Handler and posts the
 * first run. Each run paints one frame chosen by the step counter, then posts itself again on the
 * fragment's Handler 75 ms later. At step k, both images of row k in each group take the
 * ..._puntik_jezdic drawable, while every other row shows the sedy_puntik drawable numbered like
 * that row. The highlight therefore walks from row 1 to row 5 and wraps. The fragment's
 * whiteEnabled flag selects the w_alarm_ drawable set or the plain one.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;

/**
 * Animates the dot rows of the alarm page. Reposts itself on the fragment's Handler every 75 ms.
 */
public class AlarmAnimator implements Runnable{
    /**
     * Root of the inflated alarm layout. Every run looks up the twenty up/down dot ids in it and
     * uses each result without a null check. Both the white and the plain layout therefore have to
     * define all twenty ids; a missing id gives null, and the setImageResource call after it would
     * throw.
     */
    public final View v;
    /**
     * Supplies the Handler each run reposts to and the whiteEnabled flag that picks the drawable
     * set. This class reads both afresh on every run and keeps no copy.
     */
    public final AlarmFragment fragment;
    /**
     * Frame counter: values 1 to 5 name the row currently highlighted. It starts at 0, which
     * matches no branch, so the first run paints nothing and only advances to 1. With the
     * fragment's initial 75 ms post, the first visible frame appears about 150 ms after the
     * fragment posts the animator. A value above 5 also matches no branch and would only keep
     * growing, so nothing further would be painted. A negative value counts up without painting
     * until it reaches 1.
     */
    public int step=0;

    /**
     * The fragment must have created its Handler before the first run, because each run fetches
     * that Handler to repost. AlarmFragment creates it before constructing this object.
     */
    public AlarmAnimator(AlarmFragment alarmFragment, View view){
        this.fragment = alarmFragment;
        this.v = view;
    }

    /**
     * Paints the frame for the current step, then advances step and reschedules itself. The five
     * branches are the same twenty assignments, differing only in which row is highlighted. Every
     * image gets exactly one drawable per frame, so the row highlighted in the previous frame is
     * reset without separate cleanup. Nothing here stops the loop; it continues as long as the
     * Handler keeps running the posted runnable.
     */
    @Override
    public void run() {
        // Frame 1 highlights row 1 in both groups and resets rows 2 to 5 to their numbered
        // drawables. This also clears the highlight that frame 5 left on row 5.
        if (step==1) {
            // The first digit of each id is the row the code treats it as, and the _1 and _2 ids
            // of a row always receive the same drawable.
            ImageView iv = v.findViewById(R.id.up1_1);
            // isWhiteEnabled() is called for every image rather than once per run, so a change to
            // the flag shows from the next image set onward. The w_alarm_ drawables go with the
            // white layout, which the fragment inflates under the same flag.
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up2_1);
            // Rows that are not highlighted always use the sedy_puntik drawable with their own row
            // number, whatever the step. For example, row 2 gets sedy_puntik_2, or
            // w_alarm_sedy_puntik_2 in white mode.
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.up5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            // The lower group repeats the upper group's assignments exactly, so both groups
            // highlight the same row in the same frame.
            iv = v.findViewById(R.id.down1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        }
        else if (step==2) {
            // Frame 2 moves the highlight to row 2 and sets row 1 back to sedy_puntik_1. Rows 3 to
            // 5 are rewritten with their own numbered drawables.
            ImageView iv = v.findViewById(R.id.up1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.up5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        }
        else if (step==3) {
            // Frame 3 highlights row 3; rows 1, 2, 4 and 5 show their numbered drawables.
            ImageView iv = v.findViewById(R.id.up1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.up5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        }
        else if (step==4) {
            // Frame 4 highlights row 4; rows 1 to 3 and row 5 show their numbered drawables.
            ImageView iv = v.findViewById(R.id.up1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.up5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
            iv = v.findViewById(R.id.down5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        }
        else if (step==5) {
            // Frame 5 highlights row 5; rows 1 to 4 show their numbered drawables. This is the
            // last frame of the cycle, and frame 1 clears this highlight.
            ImageView iv = v.findViewById(R.id.up1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.up2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.up3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.up4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.up5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.up5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down1_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down1_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
            iv = v.findViewById(R.id.down2_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down2_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
            iv = v.findViewById(R.id.down3_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down3_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
            iv = v.findViewById(R.id.down4_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            iv = v.findViewById(R.id.down4_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
            // The lower group's row 5 is the last image set in frame 5. The counter is reset only
            // after all twenty images have been painted.
            iv = v.findViewById(R.id.down5_1);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            iv = v.findViewById(R.id.down5_2);
            iv.setImageResource(fragment.isWhiteEnabled() ? R.drawable.w_alarm_fialovy_puntik_jezdic : R.drawable.bily_puntik_jezdic);
            // restart the cycle; the increment below moves it to step 1
            step=0;
        }
        // Runs after every branch, including step 0 and out-of-range values. Trace: step 5 paints,
        // is reset to 0 inside its branch, and becomes 1 here. The sequence is therefore 1, 2, 3,
        // 4, 5, 1, and a full sweep takes 5 × 75 = 375 ms.
        step++;
        // The Handler is looked up through the fragment on every run, so the animator always
        // reposts to whatever Handler the fragment holds at that moment. The 75 ms delay is the
        // frame interval and equals the fragment's initial posting delay.
        fragment.getHandler().postDelayed(this,75);

    }
}
