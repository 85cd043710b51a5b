// Stands in for the Android support library (interface android.support.v4.os.ParcelableCompatCreatorCallbacks),
// written from the app's calls: a Parcelable creator that is handed the class loader.
package android.support.v4.os;

import android.os.Parcel;

public interface ParcelableCompatCreatorCallbacks<T> {

    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
