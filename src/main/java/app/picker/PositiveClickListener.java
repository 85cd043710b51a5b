/*
 * Dialog click listener that runs its action, skipping it when null, and then dismisses the
 * dialog; DialogUtils attaches it to the "yes" button.
 */
package app.picker;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public PositiveClickListener(Runnable action) {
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
