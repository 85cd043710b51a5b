package app.energy.ui;

import android.view.View;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;

import app.database.ElanDao;
import cz.dratemex.ihc_mairf_cloud.R;

/**
 * Asks whether to download the energy data from the selected RFPM.
 */
public class DownloadDialog implements View.OnClickListener {

    public final EnergyListFragment fragment;

    public DownloadDialog(EnergyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ElanDao.getSelectedRfpm() == null) {
            Toast.makeText(fragment.h(), R.string.pleaseSelectRFPM, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.h(), R.style.MaterialDialog);
        builder.a(R.string.download_data);
        builder.a(android.R.string.no, null);
        builder.c(android.R.string.yes, new DownloadConfirmListener(this));
        builder.a().show();
    }
}
