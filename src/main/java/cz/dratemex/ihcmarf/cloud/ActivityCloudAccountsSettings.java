/*
 * Manages stored cloud accounts by swapping either the accounts list or the add/edit subuser
 * fragment into the content container and hiding mainChildLayout. Back and the left control box
 * return from the editor to the list, and otherwise finish the activity. Clicks on any other view
 * are passed to each attached fragment that implements View.OnClickListener. Six broadcast
 * receivers for cloud login and download events are registered in onResume and unregistered in
 * onPause, and the layout follows the white-theme preference.
 */
package cz.dratemex.ihcmarf.cloud;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ControlBarActivity;
import app.cloud.AccountsFragment;
import app.cloud.AddSubuserFragment;
import app.cloud.DownloadErrorReceiver;
import app.cloud.DownloadStartReceiver;
import app.cloud.DownloadSuccessReceiver;
import app.cloud.GetDevicesReceiver;
import app.cloud.LoginBadCredentialsReceiver;
import app.cloud.LoginFailedReceiver;
import app.device.StoredRecord;
import app.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ActivityCloudAccountsSettings extends ControlBarActivity {

  /**
   * List of accounts that are stored.
   */
  public List<StoredRecord> cloudAccounts = new ArrayList<>();

  public boolean loading = true;
  public boolean whiteTheme = false;

  /**
   * Open AddSubuserFragment
   *
   * @param add true if new account otherwise will be edit
   * @param id of account
   */
  public void openAccountFragment(boolean add, long id) {
    // Showing content and hiding mainChildLayout come before the fragment swap, the same as in
    // showAccountList.
    findViewById(R.id.content).setVisibility(View.VISIBLE);
    findViewById(R.id.mainChildLayout).setVisibility(View.GONE);

    Bundle args = new Bundle();
    // The argument keys isNew and id travel with AddSubuserFragment.
    args.putBoolean("isNew", add);
    args.putLong("id", id);
    FragmentTransaction t = d().a();
    t.b(R.id.content, Fragment.a(this, AddSubuserFragment.class.getName(), args));
    t.a();
  }

  /**
   * Show fragment with CloudAccounts list
   */
  public void showAccountList() {
    findViewById(R.id.content).setVisibility(View.VISIBLE);
    findViewById(R.id.mainChildLayout).setVisibility(View.GONE);
    FragmentTransaction t = d().a();
    t.b(R.id.content, Fragment.a(this, AccountsFragment.class.getName(), null));
    t.a();
  }

  /**
   * Returns from AddSubuserFragment to the account list
   */
  @Override
  public void onBackPressed() {
    // Any other fragment, or none, falls through to the default back behaviour.
    Fragment curFragment = d().a(R.id.content);
    if (curFragment instanceof AddSubuserFragment) {
      showAccountList();
      return;
    }

    super.onBackPressed();
  }

  /**
   * Each receiver is built with this activity and listens only between onResume and onPause.
   */
  public BroadcastReceiver connSuccessReceiver = new GetDevicesReceiver(this);
  public BroadcastReceiver badCredentialsReceiver = new LoginBadCredentialsReceiver(this);

  public BroadcastReceiver connFailReceiver = new LoginFailedReceiver(this);

  public BroadcastReceiver downloadStartReceiver = new DownloadStartReceiver(this);

  public BroadcastReceiver downloadSuccessReceiver = new DownloadSuccessReceiver(this);

  public BroadcastReceiver downloadFailedReceiver = new DownloadErrorReceiver(this);

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.controlBoxLeft) {
      Fragment curFragment = d().a(R.id.content);
      if (curFragment instanceof AddSubuserFragment) {
        showAccountList();
      } else {
        finish();
      }
    } else {
      // Clicks other than the left control box are offered to every fragment from d().c() that
      // implements View.OnClickListener; a null list means nothing is dispatched.
      List<Fragment> fragments = d().c();
      if (fragments == null) {
        return;
      }

      for (Fragment fragment : fragments) {
        if (fragment instanceof View.OnClickListener) {
          ((View.OnClickListener) fragment).onClick(v);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Application.setOrientationForScreen(this);

    // The enableWhite preference picks between the white and default layouts; the ids content,
    // mainChildLayout and mainLayout are looked up in whichever one is set.
    whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

    if (whiteTheme) {
      setContentView(R.layout.white_activity_cloud_settings);
    } else {
      setContentView(R.layout.activity_cloud_settings);
    }

    setBackButton(R.string.back);
    // The accounts list is shown on every creation, including after recreation.
    showAccountList();

    if (Application.isTablet()) {
      ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
      view = (ViewGroup) view.getChildAt(0);
      Application.setChildWidth(view, R.id.mainLayout);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // unregisterReceiver throws for a receiver that is not registered. The exception is swallowed,
    // which also skips the receivers after the one that failed, and the loader with id 0 is still
    // destroyed.
    try {
      unregisterReceiver(connSuccessReceiver);
      unregisterReceiver(badCredentialsReceiver);
      unregisterReceiver(connFailReceiver);
      unregisterReceiver(downloadStartReceiver);
      unregisterReceiver(downloadSuccessReceiver);
      unregisterReceiver(downloadFailedReceiver);
    } catch (Exception e) {

    }
    getLoaderManager().destroyLoader(0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each action is the package name with the suffix appended directly, with no separator: in
    // package com.example the first becomes com.exampleINTENT_CLOUD_CONN_SUCCESS, so senders must
    // build the same string.
    registerReceiver(connSuccessReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_SUCCESS"));
    registerReceiver(badCredentialsReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_BAD_CREDENTIALS"));
    registerReceiver(connFailReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
    registerReceiver(downloadStartReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_START"));
    registerReceiver(downloadSuccessReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
    registerReceiver(downloadFailedReceiver,new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
  }
}
