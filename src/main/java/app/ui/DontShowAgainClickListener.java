/*
 * Click handler that stores true under AppConfig.RATING_DONE_KEY through the given editor and then
 * dismisses the given dialog.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.util.AppConfig;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class DontShowAgainClickListener implements View.OnClickListener {
    public final  ActivityMainTablet tablet;

    public final  SharedPreferences.Editor editor;

    public final  android.support.v7.app.AlertDialog dialog;


    public  DontShowAgainClickListener(ActivityMainTablet ctx, SharedPreferences.Editor field, android.support.v7.app.AlertDialog dialog) {

        tablet = ctx;

        editor = field;

        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        editor.putBoolean(AppConfig.RATING_DONE_KEY, true);
        // commit() writes the flag synchronously before the dialog closes; without a commit or
        // apply the value would stay only in the editor.
        editor.commit();
        dialog.dismiss();
    }
}
