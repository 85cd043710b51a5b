/*
 * Reacts to the "Ok" choice of showConfigureDialog. When built with confirm true, it saves an ELAN
 * that was not visible before as not visible again and dismisses the fragment's dialog if it
 * exists. With false, it does nothing.
 */
package app.elan.cloud;

import android.content.DialogInterface;

import app.database.ElanDao;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final AddElanFragment owner;
    public final boolean confirm;

    public ConfirmClickListener(AddElanFragment owner, boolean confirm)
    {
        this.owner = owner;
        this.confirm = confirm;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (confirm)
        {
            if (!AddElanFragment.isElanEnabled(owner))
            {
                AddElanFragment.getElan(owner).visible = false;
                ElanDao.updateSelected(AddElanFragment.getElan(owner));
            }
            if (AddElanFragment.getDialog(owner) != null) AddElanFragment.getDialog(owner).dismiss();
        }
    }
}
