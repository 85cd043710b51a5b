/*
 * Click handler for a firmware image that passes the tapped ImageView and item.h() to
 * FirmwareUpdate.confirmDownload, then hides the view.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import app.network.FirmwareUpdate;

public class ImageTapListener implements View.OnClickListener {

    public final FirmwareUpdate imageLoader;
    public final FirmwareDownloadFragment item;

    public ImageTapListener(FirmwareDownloadFragment i, FirmwareUpdate l) {
        item = i;
        imageLoader = l;
    }

    @Override
    public void onClick(View v) {
        imageLoader.confirmDownload((ImageView) v, item.h());
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        v.setVisibility(View.INVISIBLE);
    }
}
