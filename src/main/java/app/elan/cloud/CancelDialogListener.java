/*
 * Dialog button listener that cancels whichever dialog invoked it; cancel() rather than dismiss()
 * also fires any OnCancelListener set on that dialog.
 */
package app.elan.cloud;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final AddElanFragment2 target;

    public CancelDialogListener(AddElanFragment2 target){
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
