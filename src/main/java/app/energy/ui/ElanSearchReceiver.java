/*
 * Broadcast receiver that passes search progress to an ElanSearchFragment and chooses what to do
 * by the intent action. On elan_searched it reads the Device2 under elan_data and the DeviceUpdate
 * under elan_exists and gives both to addDiscovered. On elan_searched_end it hides the search
 * header, and on any other action it shows the header.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.device.Device2;

public class ElanSearchReceiver extends BroadcastReceiver {
    public final ElanSearchFragment fragment;

    public ElanSearchReceiver(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("elan_searched")) {
            Device2 itemN = intent.getParcelableExtra("elan_data");
            Device2.DeviceUpdate result = (Device2.DeviceUpdate) intent.getSerializableExtra("elan_exists");
            fragment.addDiscovered(itemN, result);
        } else if (intent.getAction().equals("elan_searched_end")) {
            // The header is changed only while E() is non-null; otherwise the broadcast has no
            // effect.
            if (fragment.E() != null) {
                fragment.searchHeader.setVisibility(View.GONE);
            }
        } else {
            if (fragment.E() != null) {
                fragment.searchHeader.setVisibility(View.VISIBLE);
            }
        }

    }
}
