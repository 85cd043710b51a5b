/*
 * Supplies a DialogInterface.OnClickListener whose onClick ignores both the dialog and the pressed
 * button, while holding the guide activity passed to its constructor.
 */
package app.guide.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

/**
 * Dialog click listener that does nothing on click.
 * @see android.content.DialogInterface.OnClickListener
 */
public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public final ActivityApplicationGuide guide;

    public EmptyDialogClickListener(ActivityApplicationGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
