/*
 * Dialog listing firmware for the RF, RF Wi-Fi and IR rows, each with its server and downloaded
 * version and download and delete icons. UpdateChecker fetches the list and hands it to
 * onUpdateResult, which stores it in the static firmwareUpdates; c skips the check when that array
 * is already set. Inflation and the callback may come in either order: a fills the rows if the
 * result is already cached, and onUpdateResult fills them if a view exists, each hiding the
 * progress bar. bindFirmwareRow reuses the shared view fields, so after populating they point at
 * the last row bound.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import app.network.FirmwareUpdate;
import app.network.UpdateChecker;
import app.util.AppConfig;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class FirmwareDownloadFragment extends DialogFragment implements UpdateChecker.UpdateCallback {

    /**
     * Static, so the result is shared by all instances and outlives a single dialog. Null means no
     * result has been stored yet.
     */
    public static FirmwareUpdate[] firmwareUpdates;
    /**
     * Set to true by bindFirmwareRow and read through isServerVersionMissing by
     * FirmwareDeleteClickListener.
     */
    public boolean serverVersionMissing = false;

    /**
     * Row views are fields, not locals; bindViews reassigns them for every row.
     */
    public ImageView downloadIcon, deleteIcon;
    public LinearLayout localVersionLayout, serverVersionLayout;
    public TextView downloadedVersionText, downloadedVersionLabel, serverVersionText, componentText;

    public ProgressBar progressBar;

    /**
     * Each row holds the same child ids, so searching inside the given row view finds that row's
     * own copies.
     */
    public final void bindViews(View vi) {
        downloadIcon = (ImageView) vi.findViewById(R.id.iv_download);
        deleteIcon = (ImageView) vi.findViewById(R.id.iv_delete);
        downloadedVersionText = (TextView) vi.findViewById(R.id.tv_downloadedVersion);
        downloadedVersionLabel = (TextView) vi.findViewById(R.id.tv_downloadedVersionLabel);
        serverVersionText = (TextView) vi.findViewById(R.id.tv_serverVersion);
        componentText = (TextView) vi.findViewById(R.id.tv_component);
        localVersionLayout = (LinearLayout) vi.findViewById(R.id.ll_localVersion);
        serverVersionLayout = (LinearLayout) vi.findViewById(R.id.ll_serverVersion);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (firmwareUpdates == null) {
            UpdateChecker.checkForUpdates(this, Application.getInstance());
        }
    }

    /**
     * Checks again even when a result is cached; the new array replaces firmwareUpdates in
     * onUpdateResult.
     */
    public void reloadFirmware() {
        UpdateChecker.checkForUpdates(this, Application.getInstance());
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(h(), la());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle("Firmware download");
        dialog.setOnDismissListener(this);
        return dialog;
    }

    /**
     * Fills the rows again from the cached array; populateViews returns at once if E() yields
     * null.
     */
    public void refreshViews() {
        populateViews(E(), firmwareUpdates);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_firmware_dialog, parent, false);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progressBar);
        if (firmwareUpdates != null) {
            populateViews(v, firmwareUpdates);
            progressBar.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Null entries, and names that match no case, are skipped, so no row is bound for them.
     * ELAN-IR maps to the same row in both builds.
     */
    public final void populateViews(View v, FirmwareUpdate[] firmwareUpdates) {
        if (v == null) return;
        for (FirmwareUpdate firmware : firmwareUpdates) {
            if (firmware == null) continue;
            // the two builds report different component names for the RF units
            if (AppConfig.cloudBuild) {
                switch (firmware.getComponentName()) {
                    case "ELAN-RF":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanRF));
                        break;
                    case "ELAN-RF-WI":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanRFWifi));
                        break;
                    case "ELAN-IR":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanIR));
                        break;
                }
            } else {
                switch (firmware.getComponentName()) {
                    case "ELAN-RF-BLACK":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanRF));
                        break;
                    case "ELAN-RF-WI-BLACK":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanRFWifi));
                        break;
                    case "ELAN-IR":
                        bindFirmwareRow(firmware, v.findViewById(R.id.update_elanIR));
                        break;
                }
            }
        }
    }

    /**
     * Visibility trace, assuming a server version is present. No local copy shows only the server
     * version, download icon and no delete. Local "1.2" and server "1.2" hide the download icon
     * and server version, show the up-to-date text and show the delete icon. Local "1.1" and
     * server "1.2" show both version layouts and hide delete.
     */
    public final void bindFirmwareRow(FirmwareUpdate firmware, View itemView) {
        bindViews(itemView);
        componentText.setText(" " + firmware.getComponentName());
        serverVersionText.setText(" " + firmware.getVersion());
        String localVersion = firmware.getLocalVersion(h());
        if (localVersion != null) {
            downloadedVersionText.setText(localVersion);
            downloadedVersionLabel.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            if(localVersion.equals(firmware.getVersion())) {
                downloadIcon.setVisibility(View.GONE);
                downloadedVersionLabel.setVisibility(View.GONE);
                serverVersionLayout.setVisibility(View.GONE);
                downloadedVersionText.setText(a(R.string.update_version_is_up_to_date, new Object[]{localVersion}));
                deleteIcon.setVisibility(View.VISIBLE);
            }
            localVersionLayout.setVisibility(View.VISIBLE);
        } else {
            localVersionLayout.setVisibility(View.GONE);
            serverVersionLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }
        // A null server version overrides the branches above: it hides the server layout and
        // download icon, shows delete and sets the fragment-wide flag. equals(null) is false, so
        // this case never takes the up-to-date path.
        if (firmware.getVersion() == null) {
            serverVersionLayout.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
            serverVersionMissing = true;
        }

        // New listeners are made for each bind, so each one holds this row's firmware and view.
        downloadIcon.setOnClickListener(new ImageTapListener(this, firmware));
        deleteIcon.setOnClickListener(new FirmwareDeleteClickListener(this, firmware, itemView));
        firmware.setListener(this);
        // Rows are made visible only here, once they are bound.
        itemView.setVisibility(View.VISIBLE);
    }

    public static boolean isServerVersionMissing(FirmwareDownloadFragment fragment) {
        return fragment.serverVersionMissing;
    }

    @Override
    public void onUpdateResult(FirmwareUpdate[] firmwares) {
        firmwareUpdates = firmwares;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (E() != null)
            populateViews(E(), firmwareUpdates);
    }
}
