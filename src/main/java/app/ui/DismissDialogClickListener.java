package app.ui;

import android.view.View;

import a.b.g.a.l;
import cz.dratemex.ihcmarf.activity.ActivityMain;

public class DismissDialogClickListener implements View.OnClickListener {
    public final ActivityMain main;
    public final l dialog;

    public DismissDialogClickListener(ActivityMain main, l dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
