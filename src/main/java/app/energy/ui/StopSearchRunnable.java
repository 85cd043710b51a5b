/*
 * Runnable that calls stopService for SearchService on fragment.h(), and skips the call entirely
 * while h() returns null.
 */
package app.energy.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

public class StopSearchRunnable implements Runnable {
    public final ElanSearchFragment fragment;

    public StopSearchRunnable(ElanSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.h() != null)
            fragment.h().stopService(new Intent(fragment.h(), SearchService.class));
    }
}
