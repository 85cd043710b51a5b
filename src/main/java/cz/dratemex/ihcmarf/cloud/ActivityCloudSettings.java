/*
 * Hosts ElanFragment in the content container under a header that reads the selectElan string,
 * using the white or default layout chosen by the enableWhite preference. Only the left control
 * box is handled, and it finishes the activity.
 */
package cz.dratemex.ihcmarf.cloud;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ControlBarActivity;
import app.cloud.ElanFragment;
import app.util.Preferences;

public class ActivityCloudSettings extends ControlBarActivity {

  public boolean whiteTheme = false;


  public void showSettingsFragment() {
    // Hides mainChildLayout in favour of the content container before placing ElanFragment there,
    // the same pattern the accounts screen uses.
    findViewById(R.id.content).setVisibility(View.VISIBLE);
    findViewById(R.id.mainChildLayout).setVisibility(View.GONE);
    FragmentTransaction t = d().a();
    t.b(R.id.content, Fragment.a(this, ElanFragment.class.getName(), null));
    t.a();
  }

  @Override
  public void onClick(View v) {
    // Clicks on any other view are ignored here; unlike the accounts screen, nothing is forwarded
    // to fragments.
    if (v.getId() == R.id.controlBoxLeft) {
        finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Application.setOrientationForScreen(this);

    whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

    if (whiteTheme) {
      setContentView(R.layout.white_activity_cloud_settings);
    } else {
      setContentView(R.layout.activity_cloud_settings);
    }
    ((TextView) findViewById(R.id.cloudTxt)).setText(getString(R.string.selectElan));

      setBackButton(R.string.back);
    showSettingsFragment();

    // Tablet width handling matches ActivityCloudAccountsSettings.
    if (Application.isTablet()) {
      ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
      view = (ViewGroup) view.getChildAt(0);
      Application.setChildWidth(view, R.id.mainLayout);
    }
  }

  @Override
  public void onPause() {
    // onPause and onResume only defer to the superclass, since this screen registers no receivers.
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
