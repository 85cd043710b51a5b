/*
 * Hosts the energy screens in one activity by placing fragments into R.id.content: the energy list
 * by default, an add/edit form, a search screen and an energy-settings screen. The right control
 * box is visible only after showEnergyList, and pressing it on the list starts the
 * BinaryUdpProtocol service with a getPrices command before opening settings. Back navigation,
 * from the system back button or the left control box, goes from the form, search or basic
 * settings screen to the list, and from advanced settings to basic settings. The seven broadcast
 * receivers are attached in onResume and detached in onPause, and the dataDownloaded flag blocks
 * leaving the list or opening settings while it is false.
 */
package cz.dratemex.ihcmarf.energy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.database.ElanDao;
import app.energy.ui.ConfirmClickListener;
import app.energy.ui.ElanAddFragment;
import app.energy.ui.ElanSearchFragment;
import app.energy.ui.EnergyListFragment;
import app.energy.ui.EnergySettingsFragment;
import app.energy.ui.GetPricesClickListener;
import app.energy.ui.NoOpClickListener;
import app.energy.ui.PriceDownloadReceiver;
import app.energy.ui.PricesDownloadStartReceiver;
import app.energy.ui.PricesDownloadSuccessReceiver;
import app.energy.ui.RfpmDataErrorReceiver;
import app.energy.ui.RfpmDataSuccessReceiver;
import app.energy.ui.RfpmDownloadIdleReceiver;
import app.energy.ui.SettingsRefreshReceiver;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class ActivityEnergySettings extends ServiceAwareActivity
{
    /**
     * Starts true and is never reassigned in this class. While it is false, leaving the list and
     * opening settings only show a needToDownloadData toast.
     */
    public boolean dataDownloaded = true;
    /**
     * Read from preferences in onCreate, before setContentView, because it chooses which of the
     * two layouts is inflated.
     */
    public boolean whiteTheme = false;

    /**
     * Each receiver is built with this activity. It is tied to its broadcast action only between
     * onResume and onPause, so broadcasts sent while the activity is paused are not delivered to
     * it.
     */
    public BroadcastReceiver downloadStartReceiver = new RfpmDownloadIdleReceiver(this);
    public BroadcastReceiver downloadEndReceiver = new RfpmDataSuccessReceiver(this);
    public BroadcastReceiver downloadErrorReceiver = new RfpmDataErrorReceiver(this);
    public BroadcastReceiver downloadPriceStartReceiver = new PricesDownloadStartReceiver(this);
    public BroadcastReceiver downloadPriceEndReceiver = new PricesDownloadSuccessReceiver(this);
    public BroadcastReceiver downloadPriceErrorReceiver = new SettingsRefreshReceiver(this);
    public BroadcastReceiver priceFailedReceiver = new PriceDownloadReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_energy_settings : R.layout.activity_energy_settings);
        setBackButton(R.string.back);
        setNextButton(R.string.settings);
        // The box is hidden here but made visible again by the showEnergyList call that follows,
        // so after onCreate it ends up visible.
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        showEnergyList();
        // On tablets, the first child of the window's content root is passed to
        // Application.setChildWidth together with R.id.content.
        if (cz.dratemex.ihcmarf.common.Application.isTablet())
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.content);
    }

    /**
     * Builds an ElanAddFragment through Fragment.instantiate with a bundle holding isNew and id,
     * and commits it for R.id.content with the right box hidden.
     */
    public void showEditFragment(boolean isNew, int id)
    {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNew", isNew);
        // The int id is stored with putLong, so the fragment has to read the key id as a long. For
        // example, 7 arrives as 7L.
        bundle.putLong("id", id);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.content, Fragment.instantiate(this, ElanAddFragment.class.getName(), bundle));
        fragmentTransaction.a();
    }

    /**
     * Builds a three-button dialog: syncTimeYes is paired with GetPricesClickListener, syncTimeNo
     * with NoOpClickListener and back with ConfirmClickListener.
     */
    public void showDownloadErrorDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        dialogBuilder.b(getString(R.string.downloadingPricesErrorRfpm));
        dialogBuilder.a(getString(R.string.downloadingPricesErrorRfpmDialog));
        dialogBuilder.c(R.string.syncTimeYes, new GetPricesClickListener(this));
        dialogBuilder.a(R.string.syncTimeNo, new NoOpClickListener(this));
        dialogBuilder.b(R.string.back, new ConfirmClickListener(this));
        AlertDialog warningDialog = dialogBuilder.a();
        warningDialog.show();
    }

    /**
     * Creates a fresh EnergyListFragment tagged energyList for R.id.content. This is the only
     * method that makes the right control box visible.
     */
    public void showEnergyList()
    {
        findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.content, new EnergyListFragment(), "energyList");
        fragmentTransaction.a();
    }

    @Override
    public void onBackPressed()
    {
        // The form and search screens always return to the list. On the settings screen, advanced
        // mode drops to the basic view and basic mode returns to the list. Any other content, such
        // as the list itself, leaves through the normal back behaviour.
        if (!(getSupportFragmentManager().a(R.id.content) instanceof ElanAddFragment)
                && !(getSupportFragmentManager().a(R.id.content) instanceof ElanSearchFragment))
        {
            if (getSupportFragmentManager().a(R.id.content) instanceof EnergySettingsFragment)
            {
                if (((EnergySettingsFragment) getSupportFragmentManager().a(R.id.content)).advancedMode)
                    ((EnergySettingsFragment) getSupportFragmentManager().a(R.id.content)).showBasicView();
                else
                    showEnergyList();
            }
            else
            {
                // The toast and early return keep the user on this screen until the data is
                // downloaded.
                if (!this.dataDownloaded)
                {
                    Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                    return;
                }
                super.onBackPressed();
            }
        }
        else showEnergyList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        // Each action is the package name with the suffix appended directly, so a package p.q
        // gives p.qdownload_start. Senders must build exactly the same string.
        registerReceiver(downloadStartReceiver, new IntentFilter(getPackageName() + "download_start"));
        registerReceiver(downloadEndReceiver, new IntentFilter(getPackageName() + "download_end"));
        registerReceiver(downloadErrorReceiver, new IntentFilter(getPackageName() + "download_error"));
        registerReceiver(priceFailedReceiver, new IntentFilter(getPackageName() + "price_failed"));
        registerReceiver(downloadPriceStartReceiver, new IntentFilter(getPackageName() + "download_price_start"));
        registerReceiver(downloadPriceEndReceiver, new IntentFilter(getPackageName() + "download_price_end"));
        registerReceiver(downloadPriceErrorReceiver, new IntentFilter(getPackageName() + "download_price_error"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // If any unregister call throws, the exception is caught and ignored, and the calls after
        // it in this block do not run.
        try
        {
            unregisterReceiver(downloadStartReceiver);
            unregisterReceiver(downloadEndReceiver);
            unregisterReceiver(downloadErrorReceiver);
            unregisterReceiver(priceFailedReceiver);
            unregisterReceiver(downloadPriceStartReceiver);
            unregisterReceiver(downloadPriceEndReceiver);
            unregisterReceiver(downloadPriceErrorReceiver);
        }
        catch (Exception e) { }
    }

    /**
     * Only the two control boxes are handled; clicks from any other id do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The left box repeats onBackPressed's branches, including the dataDownloaded check
            // before leaving the activity.
            case R.id.controlBoxLeft:
                if (getSupportFragmentManager().a(R.id.content) instanceof ElanAddFragment
                        || getSupportFragmentManager().a(R.id.content) instanceof ElanSearchFragment)
                    showEnergyList();
                else if (getSupportFragmentManager().a(R.id.content) instanceof EnergySettingsFragment)
                {
                    if (((EnergySettingsFragment) getSupportFragmentManager().a(R.id.content)).advancedMode)
                        ((EnergySettingsFragment) getSupportFragmentManager().a(R.id.content)).showBasicView();
                    else
                        showEnergyList();
                }
                else
                {
                    if (!this.dataDownloaded)
                    {
                        Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    super.onBackPressed();
                }
                break;
            // The right box does something only while the list is shown.
            case R.id.controlBoxRight:
                if (getSupportFragmentManager().a(R.id.content) instanceof EnergyListFragment)
                {
                    if (!this.dataDownloaded)
                    {
                        Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An RFPM must be selected. Without one, a pleaseSelectRFPM toast is shown,
                    // and neither the service nor the settings screen starts.
                    if (ElanDao.getSelectedRfpm() != null)
                    {
                        // The getPrices request goes to the service first. Because starting a
                        // service does not wait for its work, the settings screen opens while the
                        // request is still being handled.
                        startService(new Intent(this, BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.getPrices));
                        showEnergySettingsFragment();
                    }
                    else Toast.makeText(Application.getInstance(), R.string.pleaseSelectRFPM, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows an ElanSearchFragment without arguments and hides the right box. Both back paths
     * return from it to the list.
     */
    public void showSetupFragment()
    {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.content, Fragment.instantiate(this, ElanSearchFragment.class.getName()));
        fragmentTransaction.a();
    }

    /**
     * Creates an EnergySettingsFragment tagged energySettings and hides the right box. Both back
     * paths read this fragment's advancedMode field to choose between showBasicView and the list.
     */
    public void showEnergySettingsFragment()
    {
        findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.content, new EnergySettingsFragment(), "energySettings");
        fragmentTransaction.a();
    }
}
