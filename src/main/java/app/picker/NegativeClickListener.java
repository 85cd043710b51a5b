/*
 * Dialog click listener that runs its action, skipping it when null, and then dismisses the dialog
 * whichever button triggered it.
 */
package app.picker;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public NegativeClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action != null) {
            action.run();
        }
        dialog.dismiss();
    }
}
