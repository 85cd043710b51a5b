/*
 * Carries the connection settings of one camera and lets Android pass it between components as a
 * Parcelable, writing a fixed subset of fields in a set order and reading them back in the same
 * order. The nested CameraType enum maps each type to a localized string resource and back, so a
 * label picked in the UI can be turned into a type and stored by name in the parcel.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import app.picker.HikvisionCameraView;
import app.picker.VideoPlayerView;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import java.lang.ref.WeakReference;

public class Camera implements Parcelable {

    public String name;
    public VideoPlayerView group;
    public String location;
    public String cameraId;
    public int port;
    public String macAddress;
    public String mjpegUrl;
    public String url;
    public String label;
    public String username;
    public String password;
    public String path;
    public String streamUrl;
    public String snapshotUrl;
    public long rowId;
    public CameraType cameraType;
    public HikvisionCameraView settings;
    /**
     * Excluded from Java serialization and never parcelled; the weak reference lets the view be
     * collected while this camera object lives on.
     */
    public transient WeakReference<MjpegView> mjpegView;

    /**
     * Leaves cameraType null, so it must be set before writeToParcel is called.
     */
    public Camera() {

    }

    public enum CameraType {
        DrateMex,
        Axis,
        Foscam,
        Dahua,
        Nest,
        Custom,
        RTSP,
        Hikvision;

        public int getLabelResId() {
            switch (this) {
                case DrateMex:
                    return R.string.camera_type_elko_ep;
                case Axis:
                    return R.string.camera_type_axis;
                case Foscam:
                    return R.string.camera_type_foscam;
                case Dahua:
                    return R.string.camera_type_dahua;
                case Nest:
                    return R.string.camera_type_nest;
                case Custom:
                    return R.string.camera_type_custom;
                case RTSP:
                    return R.string.camera_type_rtsp;
                case Hikvision:
                    return R.string.camera_type_hikvision;
            }
            // Reached only if a constant has no case; all eight constants are covered by the
            // switch.
            return 0;
        }

        /**
         * Compares the label against each localized resource string; any label that matches none,
         * including the Axis one, which is never tested, yields Axis. A null label throws
         * NullPointerException.
         */
        public static CameraType fromLabel(String label) {
            if (label.equals(Application.getStringResource(R.string.camera_type_elko_ep))) {
                return DrateMex;
            } else if (label.equals(Application.getStringResource(R.string.camera_type_custom))) {
                return Custom;
            }  else if (label.equals(Application.getStringResource(R.string.camera_type_foscam))) {
                return Foscam;
            }  else if (label.equals(Application.getStringResource(R.string.camera_type_dahua))) {
                return Dahua;
            }  else if (label.equals(Application.getStringResource(R.string.camera_type_nest))) {
                return Nest;
            }  else if (label.equals(Application.getStringResource(R.string.camera_type_rtsp))) {
                return RTSP;
            } else if (label.equals(Application.getStringResource(R.string.camera_type_hikvision))) {
                return Hikvision;
            }  else {
                return Axis;
            }
        }
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(path);
        dest.writeString(streamUrl);
        dest.writeString(snapshotUrl);
        dest.writeString(mjpegUrl);
        dest.writeString(macAddress);
        dest.writeString(location);
        dest.writeString(label);
        dest.writeLong(rowId);
        // An enum's toString gives the constant name, which valueOf turns back into the constant
        // when reading.
        dest.writeString(cameraType.toString());
    }

    public static final Parcelable.Creator<Camera> CREATOR = new CameraCreator();

    public Camera(Parcel in) {
        name = in.readString();
        url = in.readString();
        username = in.readString();
        password = in.readString();
        path = in.readString();
        streamUrl = in.readString();
        snapshotUrl = in.readString();
        mjpegUrl = in.readString();
        macAddress = in.readString();
        location = in.readString();
        label = in.readString();
        rowId = in.readLong();
        // Throws IllegalArgumentException if the name matches no constant, for example after a
        // constant is renamed.
        cameraType = CameraType.valueOf(in.readString());
    }

}
