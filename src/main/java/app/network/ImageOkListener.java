/*
 * Makes the given image view visible again when the dialog button is clicked, with the same effect
 * as ImageCancelListener. The owner reference is unused.
 */
package app.network;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

public class ImageOkListener implements DialogInterface.OnClickListener {
    private final FirmwareUpdate owner;
    private final ImageView view;

    public ImageOkListener(FirmwareUpdate owner, ImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.setVisibility(View.VISIBLE);
    }
}
