/*
 * Runnable that starts SearchService for ElanSearchFragment, and does nothing when fragment.h()
 * returns null at run time.
 */
package app.elan.cloud;

import android.content.Intent;

import cz.dratemex.ihcmarf.network.SearchService;

public class StartSearchRunnable implements Runnable
{
    public final ElanSearchFragment fragment;

    public StartSearchRunnable(ElanSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        if (this.fragment.h() != null)
        {
            this.fragment.h().startService(new Intent(this.fragment.h(), SearchService.class));
        }
    }

}
