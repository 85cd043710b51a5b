/*
 * Routes search broadcasts into ElanSearchFragment. "elan_searched" passes the found device and
 * its DeviceUpdate status to addSearchResult. "elan_searched_end" hides the fragment's header
 * view. Any other action delivered to this receiver shows the header view again.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.device.Device2;

public class SearchResultReceiver extends BroadcastReceiver {
    public final ElanSearchFragment fragment;

    public SearchResultReceiver(ElanSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("elan_searched")) {
            Device2 device = (Device2) intent.getParcelableExtra("elan_data");
            Device2.DeviceUpdate update = (Device2.DeviceUpdate) intent.getSerializableExtra("elan_exists");
            ElanSearchFragment.addSearchResult(this.fragment, device, update);
        } else if (intent.getAction().equals("elan_searched_end")) {
            // The header view only changes when fragment.E() is non-null; otherwise the broadcast
            // is ignored.
            if (this.fragment.E() != null) {
                ElanSearchFragment.getHeaderView(fragment).setVisibility(View.GONE);
            }
        } else if (this.fragment.E() != null) {
            ElanSearchFragment.getHeaderView(fragment).setVisibility(View.VISIBLE);
        }
    }
}
