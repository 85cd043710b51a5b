// Stands in for the Android support library (class android.support.v4.app.FragmentActivity), written from the
// app's calls. It is a framework activity whose support managers hand on to the framework's own.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;
    private LoaderManager loaderManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }

    public FragmentManager d() {
        return getSupportFragmentManager();
    }

    public LoaderManager getSupportLoaderManager() {
        if (loaderManager == null) {
            loaderManager = new LoaderManager(getLoaderManager());
        }
        return loaderManager;
    }

    public LoaderManager e() {
        return getSupportLoaderManager();
    }
}
