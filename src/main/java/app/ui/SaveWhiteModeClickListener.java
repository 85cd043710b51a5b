package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import a.b.g.a.l;
import app.util.AppConfig;
import cz.dratemex.ihcmarf.activity.ActivityMain;

public class SaveWhiteModeClickListener implements View.OnClickListener {
    public final ActivityMain main;
    public final SharedPreferences.Editor editor;
    public final l dialog;

    public SaveWhiteModeClickListener(ActivityMain main, SharedPreferences.Editor editor, l dialog) {
        this.main = main;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean(AppConfig.isDialogShowedKey, true);
        editor.commit();
        dialog.dismiss();
    }
}
