/*
 * Base activity for screens with a two-slot control bar: a left box and a right box, each holding
 * a text and an image. Each setter fills one slot's label and icon and sets the box's click
 * handler. The help button sends taps to HelpClickListener, while every other button sends them to
 * this activity's own onClick, which subclasses supply as the View.OnClickListener. When the
 * preference keyed by R.string.enableWhite is true, a white-theme icon replaces the default one
 * that was set just before it. Views are looked up by id on each call, so the layout with the
 * control-bar ids must be set before any setter runs.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;

public abstract class ControlBarActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * btnOnLeftSide picks the slot: true uses the controlBoxLeft ids and false uses the
     * controlBoxRight ids. The listener goes on the whole box, so a tap anywhere in it opens help.
     */
    public void showHelpButton(boolean btnOnLeftSide) {
        ((TextView) findViewById(btnOnLeftSide ? R.id.controlBoxLeftText : R.id.controlBoxRightText)).setText(getString(R.string.help));
        ImageView helpIcon = (ImageView) findViewById(btnOnLeftSide ? R.id.controlBoxLeftImage : R.id.controlBoxRightImage);
        helpIcon.setImageResource(R.drawable.help_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            helpIcon.setImageResource(R.drawable.w_ruzne_pomoc);
        }
        findViewById(btnOnLeftSide ? R.id.controlBoxLeft : R.id.controlBoxRight).setOnClickListener(new HelpClickListener(this));
    }

    /**
     * Turns the left slot into a back button labelled from a string resource. The View passed to
     * onClick is the controlBoxLeft container.
     */
    public void setBackButton(int strResId) {
        ((TextView) findViewById(R.id.controlBoxLeftText)).setText(getString(strResId));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxLeftImage);
        nextBtnImg.setImageResource(R.drawable.back_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
        }
        findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Same as setBackButton, but takes a literal label instead of a resource id.
     */
    public void setBackButtonText(String txt) {
        ((TextView) findViewById(R.id.controlBoxLeftText)).setText(txt);
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxLeftImage);
        nextBtnImg.setImageResource(R.drawable.back_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
        }
        findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Turns the right slot into a next button. The View passed to onClick is the controlBoxRight
     * container.
     */
    public void setNextButton(int strResId) {
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(strResId));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxRightImage);
        nextBtnImg.setImageResource(R.drawable.next_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_doprava);
        }
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Unlike the other right-slot setters, this one keeps the same icon whatever the white-theme
     * preference holds.
     */
    public void setAddButton() {
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(R.string.add));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxRightImage);
        nextBtnImg.setImageResource(R.drawable.ulozit_btn);
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    /**
     * Login, sign-out and save differ only in their label, and each hands the same controlBoxRight
     * view to onClick. Which action a tap means therefore depends on which setter the subclass
     * called last.
     */
    public void setLoginButton() {
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(R.string.login));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxRightImage);
        nextBtnImg.setImageResource(R.drawable.next_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_doprava);
        }
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    public void setSignOutButton() {
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(R.string.signOut));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxRightImage);
        nextBtnImg.setImageResource(R.drawable.next_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_doprava);
        }
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }

    public void setSaveButton() {
        ((TextView) findViewById(R.id.controlBoxRightText)).setText(getString(R.string.save));
        ImageView nextBtnImg = (ImageView) findViewById(R.id.controlBoxRightImage);
        nextBtnImg.setImageResource(R.drawable.next_btn);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            nextBtnImg.setImageResource(R.drawable.w_nastaveni_sipka_doprava);
        }
        findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }
}
