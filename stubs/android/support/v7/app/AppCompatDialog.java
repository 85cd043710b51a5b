// Stands in for the Android support library (class android.support.v7.app.AppCompatDialog), written from the
// app's calls: the framework's Dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class AppCompatDialog extends Dialog {

    public AppCompatDialog(Context context) {
        super(context);
    }

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}
