package app.picker;

import android.content.Context;

import cz.dratemex.ihc_mairf_cloud.R;

import a.b.g.a.l.a_2;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String message,
                                         Runnable negativeAction,
                                         Runnable positiveAction) {
        a_2 builder = new a_2(context, R.style.MaterialDialog);
        builder.a(message);
        builder.a(android.R.string.no, new NegativeClickListener(negativeAction));
        builder.c(android.R.string.yes, new PositiveClickListener(positiveAction));
        builder.a().show();
    }

}
