package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.util.AppConfig;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class DontShowAgainClickListener implements View.OnClickListener {
    public final  ActivityMainTablet tablet;

    public final  SharedPreferences.Editor editor;

    public final  a.b.g.a.l dialog;


    public  DontShowAgainClickListener(ActivityMainTablet ctx, SharedPreferences.Editor field, a.b.g.a.l dialog) {

        tablet = ctx;

        editor = field;

        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        editor.putBoolean(AppConfig.DONT_SHOW_AGAIN, true);
        editor.commit();
        dialog.dismiss();
    }
}
