/*
 * Runnable that calls startService on fragment.h() with a SearchService intent carrying the
 * SEARCH_RFPM extra, and does nothing while h() is null.
 */
package app.energy.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

public class StartSearchRunnable implements Runnable {
    public final ElanSearchFragment fragment;

    public StartSearchRunnable(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.h() != null) {
            fragment.h().startService(new Intent(fragment.h(), SearchService.class).putExtra("SEARCH_RFPM", "SEARCH_RFPM"));
        }
    }
}
