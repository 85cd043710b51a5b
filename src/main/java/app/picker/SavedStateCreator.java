/*
 * Rebuilds VerticalViewPager.SavedState from a parcel, handing the class loader on to its
 * constructor, and creates arrays of it on request. newArray returns an array of nulls of the
 * given size.
 */
package app.picker;

import android.os.Parcel;

import cz.dratemex.ihcmarf.view.VerticalViewPager;

public final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks<VerticalViewPager.SavedState> {

    @Override
    public VerticalViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
        return new VerticalViewPager.SavedState(parcel, loader);
    }

    @Override
    public VerticalViewPager.SavedState[] newArray(int size) {
        return new VerticalViewPager.SavedState[size];
    }
}
