// Stands in for the Android support library (class android.support.v4.view.PagerAdapter), written from the
// app's calls. Supplies the pages of a ViewPager; a() and b() are the names the app uses for getCount() and
// notifyDataSetChanged().
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() {
        return a();
    }

    public int a() {
        return 0;
    }

    public void startUpdate(ViewGroup container) {
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void b() {
        notifyDataSetChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
