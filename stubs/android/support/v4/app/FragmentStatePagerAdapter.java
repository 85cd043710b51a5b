// Stands in for the Android support library (class android.support.v4.app.FragmentStatePagerAdapter), written
// from the app's calls: each page is the fragment from getItem() (b(int) in the app's code), added to the
// pager while it is shown and removed when it is not.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private Fragment primaryItem;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment getItem(int position) {
        return b(position);
    }

    public Fragment b(int position) {
        return null;
    }

    private android.app.FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.getFrameworkManager().beginTransaction();
        }
        return transaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return null;
        }
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            transaction().remove((Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
