/*
 * Builds and shows a yes/no dialog in the MaterialDialog style, with the "no" button wrapping
 * negativeAction in a NegativeClickListener and the "yes" button wrapping positiveAction in a
 * PositiveClickListener. Either action may be null, because both listeners skip a null action
 * before dismissing the dialog.
 */
package app.picker;

import android.content.Context;

import cz.dratemex.ihc_mairf_cloud.R;

import android.support.v7.app.AlertDialog;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String message,
                                         Runnable negativeAction,
                                         Runnable positiveAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MaterialDialog);
        builder.a(message);
        builder.a(android.R.string.no, new NegativeClickListener(negativeAction));
        builder.c(android.R.string.yes, new PositiveClickListener(positiveAction));
        builder.a().show();
    }

}
