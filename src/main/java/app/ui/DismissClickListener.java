package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import a.b.g.a.l;

public class DismissClickListener implements View.OnClickListener {

    public final l dialog;
    public final ActivityMainTablet tablet;

    public DismissClickListener(ActivityMainTablet tablet, l dialog) {
        this.tablet = tablet;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
