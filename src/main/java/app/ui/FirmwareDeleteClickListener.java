/*
 * Delete handler for one firmware row. It clears that firmware's directory through
 * FirmwareUpdate.clearFirmwareDir, then hides the row only when the fragment has flagged a missing
 * server version.
 */
package app.ui;

import android.view.View;

import app.network.FirmwareUpdate;

public class FirmwareDeleteClickListener implements View.OnClickListener {
    public final FirmwareDownloadFragment fragment;
    public final FirmwareUpdate firmware;
    public final View itemView;

    public FirmwareDeleteClickListener(FirmwareDownloadFragment fragment, FirmwareUpdate firmware, View itemView) {
        this.fragment = fragment;
        this.firmware = firmware;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        firmware.clearFirmwareDir(fragment.h());
        // serverVersionMissing is one flag for the whole fragment, set by bindFirmwareRow for any
        // row whose server version is null, so it does not describe only this row.
        if (FirmwareDownloadFragment.isServerVersionMissing(fragment))
            itemView.setVisibility(View.GONE);
    }
}
