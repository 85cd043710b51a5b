/*
 * Handles the cancel button of the delete-confirmation dialog that DeleteButtonListener builds, by
 * dismissing that dialog and doing nothing else.
 */
package app.network;

import android.content.DialogInterface;

public class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    public final DeleteButtonListener owner;

    public CancelClickListener(DeleteButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
