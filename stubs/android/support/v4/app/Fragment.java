// Stands in for the Android support library (class android.support.v4.app.Fragment), written from the
// app's calls. It is a framework fragment; the short names are the ones the app's code calls and overrides.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    private LoaderManager loaderManager;

    public static Fragment instantiate(Context context, String name) {
        return (Fragment) android.app.Fragment.instantiate(context, name);
    }

    public static Fragment instantiate(Context context, String name, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, name, args);
    }

    public static Fragment a(Context context, String name) {
        return instantiate(context, name);
    }

    public static Fragment a(Context context, String name, Bundle args) {
        return instantiate(context, name, args);
    }

    // lifecycle: the framework calls the real names, which hand on to the short ones

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        V();
    }

    public void V() {
        super.onStart();
    }

    @Override
    public void onResume() {
        U();
    }

    public void U() {
        super.onResume();
    }

    @Override
    public void onPause() {
        T();
    }

    public void T() {
        super.onPause();
    }

    @Override
    public void onStop() {
        W();
    }

    public void W() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        P();
    }

    public void P() {
        super.onDestroy();
    }

    // accessors under the names the app calls

    public FragmentActivity h() {
        return (FragmentActivity) getActivity();
    }

    public Bundle m() {
        return getArguments();
    }

    public void m(Bundle args) {
        setArguments(args);
    }

    public View E() {
        return getView();
    }

    public Resources z() {
        return getResources();
    }

    public boolean H() {
        return isAdded();
    }

    public boolean M() {
        return isRemoving();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public FragmentManager t() {
        return FragmentManager.wrap(getFragmentManager());
    }

    public FragmentManager n() {
        return FragmentManager.wrap(getChildFragmentManager());
    }

    @Override
    public LoaderManager getLoaderManager() {
        android.app.LoaderManager manager = super.getLoaderManager();
        if (loaderManager == null || loaderManager.manager != manager) {
            loaderManager = new LoaderManager(manager);
        }
        return loaderManager;
    }

    public LoaderManager u() {
        return getLoaderManager();
    }
}
