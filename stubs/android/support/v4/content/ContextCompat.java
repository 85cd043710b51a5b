// Stands in for the Android support library (class android.support.v4.content.ContextCompat), written from
// the app's calls; hands on to the framework's Context methods.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int a(Context context, int id) {
        return getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
