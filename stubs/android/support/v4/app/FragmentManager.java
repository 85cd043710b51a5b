// Stands in for the Android support library (class android.support.v4.app.FragmentManager), written from the
// app's calls. It wraps the framework's fragment manager; the short names are the ones the app calls.
package android.support.v4.app;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    static FragmentManager wrap(android.app.FragmentManager manager) {
        return manager == null ? null : new FragmentManager(manager);
    }

    public android.app.FragmentManager getFrameworkManager() {
        return manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public FragmentTransaction a() {
        return beginTransaction();
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public Fragment a(int id) {
        return findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public Fragment a(String tag) {
        return findFragmentByTag(tag);
    }

    public Fragment a(Bundle bundle, String key) {
        return (Fragment) manager.getFragment(bundle, key);
    }

    public void a(Bundle bundle, String key, Fragment fragment) {
        manager.putFragment(bundle, key, fragment);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public int b() {
        return getBackStackEntryCount();
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            fragments.add((Fragment) fragment);
        }
        return fragments;
    }

    public List<Fragment> c() {
        return getFragments();
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public void e() {
        popBackStack();
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
