package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import android.support.v7.app.AlertDialog;
import app.util.AppConfig;

public class RateClickListener implements View.OnClickListener {
    public final Activity activity;
    public final SharedPreferences.Editor editor;
    public final AlertDialog dialog;

    public RateClickListener(Activity activity, SharedPreferences.Editor editor, AlertDialog dialog) {
        this.activity = activity;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean(AppConfig.RATING_DONE_KEY, true);
        editor.commit();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        dialog.dismiss();
    }
}
