/*
 * Lets Android rebuild Device2 objects from a Parcel, and allocate Device2 arrays, through the
 * Parcelable.Creator contract.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScheduleCreator implements Parcelable.Creator<Device2>
{
  @Override
  public Device2 createFromParcel(Parcel in)
  {
    // Device2's Parcel constructor reads all the fields, so its read order must match Device2's
    // write order.
    return new Device2(in);
  }

  @Override
  public Device2[] newArray(int size)
  {
    return new Device2[size];
  }
}
