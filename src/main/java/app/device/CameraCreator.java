/*
 * Rebuilds Camera objects from a Parcel through Camera's Parcel constructor and supplies typed
 * arrays for Parcelable unmarshalling.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraCreator implements Parcelable.Creator<Camera> {
    @Override
    public Camera createFromParcel(Parcel in) {
        return new Camera(in);
    }

    @Override
    public Camera[] newArray(int size) {
        return new Camera[size];
    }
}
