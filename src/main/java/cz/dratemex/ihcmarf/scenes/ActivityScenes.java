/*
 * Lists scenes in one of two looks, chosen by the enableWhite preference, either as a plain screen
 * or as a step of the application guide when started with fromGuide=true. In guide mode the add
 * button and control box are hidden and guide-only buttons are shown. Back returns to guide page 3
 * instead of closing the screen, and every button click lands in onClick.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;

public class ActivityScenes extends ServiceAwareActivity {

  public Button addRoomButton;
  /**
   * Set only from the launching intent in onCreate, and stays false unless that intent carries
   * fromGuide=true.
   */
  public boolean fromGuide = false;

  @Override public void onBackPressed() {
    if (fromGuide) {
      // Guide mode reopens the guide at page 3 rather than popping this screen.
      startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 3));
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.controlBoxLeft:
        onBackPressed();
        break;
      case R.id.controlBoxRight:
      // Both ids open settings without a scene extra, unlike the list rows in FragScenes, which
      // pass one.
      case R.id.addRoom:
        startActivity(new Intent(this, ActivitySceneSettings.class));
        break;
      case R.id.leftButton:
        startActivity(new Intent(this, ActivitySceneSettings.class).putExtra("fromGuide", true));
        break;
      case R.id.rightButton:
        // Moves the guide on to page 4, one past the page Back returns to.
        startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 4));
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Application.setOrientationForScreen(this);
    // The content view must be set before any findViewById below, and both layouts need every id
    // used here.
    if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
      setContentView(R.layout.white_activity_scenes);
    } else {
      setContentView(R.layout.activity_scenes);
    }


    if (getIntent().hasExtra("fromGuide")) {
      fromGuide = getIntent().getBooleanExtra("fromGuide", false);
    }

    addRoomButton = (Button) findViewById(R.id.addRoom);
    addRoomButton.setOnClickListener(ActivityScenes.this);
    // Guide listeners are attached only here, so leftButton and rightButton get no listener
    // outside guide mode.
    if (fromGuide) {
      addRoomButton.setVisibility(View.GONE);
      findViewById(R.id.controlBox).setVisibility(View.GONE);
      findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
      findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
      findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
      findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
      findViewById(R.id.leftButton).setOnClickListener(ActivityScenes.this);
      findViewById(R.id.rightButton).setOnClickListener(ActivityScenes.this);
    }

    setBackButton(R.string.back);

    if (Application.isTablet()) {
      ViewGroup child = (ViewGroup) findViewById(android.R.id.content);
      ViewGroup parentLayout = (ViewGroup) child.getChildAt(0);
      Application.setChildWidth(parentLayout, R.id.mainLayout);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every resume, not just once in onCreate.
    Application.setFullscreenUi(getWindow().getDecorView());
  }
}
