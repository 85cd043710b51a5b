/*
 * When run, resets the given VerticalViewPager's scroll state to 0 and then repopulates it.
 */
package app.picker;

import cz.dratemex.ihcmarf.view.VerticalViewPager;

public class PagerResetRunnable implements Runnable {
    public final VerticalViewPager pager;

    public PagerResetRunnable(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        VerticalViewPager.setScrollState(pager, 0);
        pager.populate();
    }
}
