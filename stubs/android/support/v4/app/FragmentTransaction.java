// Stands in for the Android support library (class android.support.v4.app.FragmentTransaction), written from
// the app's calls. It wraps the framework's transaction; the short names are the ones the app calls.
package android.support.v4.app;

public class FragmentTransaction {

    public static final int TRANSIT_NONE = android.app.FragmentTransaction.TRANSIT_NONE;
    public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    public static final int TRANSIT_FRAGMENT_CLOSE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
    public static final int TRANSIT_FRAGMENT_FADE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE;

    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerId, android.app.Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public FragmentTransaction add(int containerId, android.app.Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction add(android.app.Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    public FragmentTransaction a(int containerId, android.app.Fragment fragment) {
        return add(containerId, fragment);
    }

    public FragmentTransaction a(int containerId, android.app.Fragment fragment, String tag) {
        return add(containerId, fragment, tag);
    }

    public FragmentTransaction a(android.app.Fragment fragment, String tag) {
        return add(fragment, tag);
    }

    public FragmentTransaction replace(int containerId, android.app.Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerId, android.app.Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction b(int containerId, android.app.Fragment fragment) {
        return replace(containerId, fragment);
    }

    public FragmentTransaction b(int containerId, android.app.Fragment fragment, String tag) {
        return replace(containerId, fragment, tag);
    }

    public FragmentTransaction remove(android.app.Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction c(android.app.Fragment fragment) {
        return remove(fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public FragmentTransaction a(String name) {
        return addToBackStack(name);
    }

    public FragmentTransaction setTransition(int transition) {
        transaction.setTransition(transition);
        return this;
    }

    public FragmentTransaction a(int transition) {
        return setTransition(transition);
    }

    public int commit() {
        return transaction.commit();
    }

    public int a() {
        return commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }

    public int b() {
        return commitAllowingStateLoss();
    }
}
