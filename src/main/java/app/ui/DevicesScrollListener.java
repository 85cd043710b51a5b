/*
 * Scroll listener that ties pull-to-refresh to list scrolling. Scrolling down disables the
 * fragment's swipeRefresh and scrolling up enables it again; both are skipped in promo builds or
 * when the isPromo preference reads true.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;

import app.util.Preferences;
import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.common.Application;

public class DevicesScrollListener extends RecyclerView.OnScrollListener {
    public final FragDevices devices;

    public DevicesScrollListener(FragDevices fd) {
        devices = fd;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int x, int y) {
        super.onScrolled(recyclerView, x, y);

        if (!Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true") && !Application.isPromoBuild()) {
            // y is the vertical scroll delta; a zero delta leaves the enabled state as it was.
            if (y > 0)
                devices.swipeRefresh.setEnabled(false);
            if (y < 0)
                devices.swipeRefresh.setEnabled(true);
        }

    }
}
