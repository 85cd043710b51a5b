// Stands in for the Android support library (class android.support.v4.app.ActivityCompat), written from the
// app's calls; hands on to the framework's Activity methods.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
