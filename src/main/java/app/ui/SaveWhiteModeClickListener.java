/*
 * On click, it writes true under AppConfig.RATING_DONE_KEY through the given SharedPreferences
 * editor, commits it, and closes the dialog.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import android.support.v7.app.AlertDialog;
import app.util.AppConfig;
import cz.dratemex.ihcmarf.activity.ActivityMain;

public class SaveWhiteModeClickListener implements View.OnClickListener {
    public final ActivityMain main;
    public final SharedPreferences.Editor editor;
    public final AlertDialog dialog;

    public SaveWhiteModeClickListener(ActivityMain main, SharedPreferences.Editor editor, AlertDialog dialog) {
        this.main = main;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean(AppConfig.RATING_DONE_KEY, true);
        // commit() writes synchronously before returning, unlike apply(), so the flag is stored
        // before the dialog closes.
        editor.commit();
        dialog.dismiss();
    }
}
