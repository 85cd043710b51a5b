/*
 * Finishes an ELAN login or save for ElanSearchFragment using an ElanSaveListener that supplies
 * the fragment, dialog and ELAN. onItemChanged saves the device it is given and updates the
 * fragment's label. onRefresh saves the listener's own ELAN instead. Both then navigate according
 * to the host and dismiss the dialog. onItemSelected only shows the bad-credentials toast and
 * leaves the dialog open.
 */
package app.elan.cloud;

import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.callback.ItemCallback;
import app.database.ElanDao;
import app.device.Device2;

public class LoginCallback implements ItemCallback
{
    public final ElanSaveListener state;

    public LoginCallback(ElanSaveListener state)
    {
        this.state = state;
    }

    @Override
    public void onItemSelected(Device2 device)
    {
        Toast.makeText(Application.getInstance(), R.string.cloudLoginBadCredentials, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemChanged(Device2 device)
    {
        ElanDao.save(device);
        ElanSearchFragment.updateLabel(state.fragment, device);
        // With no host, navigation is skipped but the dialog is still dismissed below.
        if (state.fragment.h() != null)
        {
            // The guide check wins over the app-update check, and ActivityElan's home is the
            // fallback.
            if (ElanSearchFragment.isFromGuide(state.fragment))
            {
                ((ActivityApplicationGuide) state.fragment.h()).showRoomListFragment();
            } else {
                if (ElanSearchFragment.isFromAppUpdate(state.fragment)) {
                    ((ActivityAppUpdate) state.fragment.h()).exitFragment();
                } else {
                    ((ActivityElan) state.fragment.h()).showHomeFragment(false);
                }
            }
        }
        this.state.dialog.dismiss();
    }

    @Override
    public void onRefresh()
    {
        // Saves state.elan, not a device from the callback, and then follows the same navigation
        // order as onItemChanged.
        ElanDao.save(this.state.elan);
        if (state.fragment.h() != null)
        {
            if (ElanSearchFragment.isFromGuide(this.state.fragment))
            {
                ((ActivityApplicationGuide) state.fragment.h()).showRoomListFragment();
            } else {
                if (ElanSearchFragment.isFromAppUpdate(state.fragment)) {
                    ((ActivityAppUpdate) state.fragment.h()).exitFragment();
                } else {
                    ((ActivityElan) this.state.fragment.h()).showHomeFragment(false);
                }
            }
        }
        this.state.dialog.dismiss();
    }

}
