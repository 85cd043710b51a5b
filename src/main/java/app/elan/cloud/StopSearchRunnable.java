/*
 * Runnable that stops SearchService for ElanSearchFragment, and is skipped when fragment.h()
 * returns null at run time.
 */
package app.elan.cloud;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

public class StopSearchRunnable implements Runnable
{
    public final ElanSearchFragment fragment;

    public StopSearchRunnable(ElanSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        if (this.fragment.h() != null)
        {
            this.fragment.h().stopService(new Intent(this.fragment.h(), SearchService.class));
        }
    }

}
