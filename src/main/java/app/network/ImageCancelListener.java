/*
 * Makes the given image view visible again when the dialog is cancelled, with the same effect as
 * ImageOkListener. The owner reference is unused.
 */
package app.network;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

public class ImageCancelListener implements DialogInterface.OnCancelListener {
    private final FirmwareUpdate owner;
    private final ImageView view;

    public ImageCancelListener(FirmwareUpdate owner, ImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.setVisibility(View.VISIBLE);
    }
}
