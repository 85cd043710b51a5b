/*
 * Entry screen after the first run. Sign in opens the application guide, demo opens the promo
 * screen with its own intent action, and a hidden cloud button would open the login form. Back
 * sends an EXIT request to the loading screen, which finishes it.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;

import app.util.Preferences;

public class ActivityAppLogin extends Activity implements View.OnClickListener {

    /**
     * Buttons for signing in and for starting the demo mode.
     */
    public Button signInButton;
    public Button demoButton;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);

        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_app_login);
        } else {
            setContentView(R.layout.activity_app_login);
        }

        /**
         * Set listener
         */
        signInButton = ((Button) findViewById(R.id.signIn));
        demoButton = ((Button) findViewById(R.id.demo));
        signInButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);

        // The cloud button gets a listener but is hidden at once, so its case in onClick is
        // reached only if it is made visible again.
        findViewById(R.id.cloud).setOnClickListener(this);
        findViewById(R.id.cloud).setVisibility(View.GONE);

        // On tablets the width of the mainLayout view is set on the root child of the content
        // frame.
        if (Application.isTablet()) {
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                    R.id.mainLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // As on the loading screen, the options menu key opens settings and shows no menu.
        startActivity(new Intent(this, ActivitySettings.class));
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityAppLoading.class);
        // clear the activities above the loading screen
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signIn:
                startActivity(new Intent(this, ActivityApplicationGuide.class));
                break;
            case R.id.demo:
                // The promo screen is started with the explicit action "cz.dratemex.ihcmarf.promo"
                // attached to its intent.
                startActivity(new Intent(this, ActivityPromo.class).setAction("cz.dratemex.ihcmarf.promo"));
                break;
            case R.id.cloud:
                    startActivity(new Intent(this, ActivityAppLoginForm.class));
                break;
            default:
                break;
        }

    }
}
