/*
 * Click listener that closes the dialog given to its constructor whenever the view it is attached
 * to is clicked.
 */
package app.elan.cloud;

import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
    public final ElanSearchFragment fragment;
    public final Dialog dialog;

    public DismissClickListener(ElanSearchFragment fragment, Dialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only the dialog is used here, and each click dismisses it.
        this.dialog.dismiss();
    }

}
