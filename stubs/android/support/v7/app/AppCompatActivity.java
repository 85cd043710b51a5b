// Stands in for the Android support library (class android.support.v7.app.AppCompatActivity), written from
// the app's calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
