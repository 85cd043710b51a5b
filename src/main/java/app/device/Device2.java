/*
 * Models one device: where it is, who it belongs to and its connection state. An instance is built
 * in one of three ways: from a binary search reply, from a cloud JSON entry, or from a Parcel.
 * Parceling writes a fixed sequence of fields that the Parcel constructor reads back in the same
 * order, so the two must change together. Equality and hashing use only the MAC address. The
 * static applyConnectionUpdate finds the stored device by MAC, sets its connected flag, saves it
 * through ElanDao and sends a broadcast.
 */
package app.device;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.database.ElanDao;

import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Device2 implements Parcelable {
    public int deviceType;
    public String ip;
    public String version;
    public String cloudId;
    public String mac;
    public String description;
    public String token;
    public String region;
    public String country;
    public String city;
    public String street;
    public String zip;
    public String locale;
    public int retryCount;
    public int pollInterval;
    public String createdAt;
    public String updatedAt;
    public boolean visible;
    /**
     * Defaults to true; the cloud constructor keeps true when the reply has no "connected" key.
     */
    public boolean connected = true;
    public boolean remote = false;
    public long lastUpdate = 0;
    /**
     * Space-separated decimal byte values, parsed by toBytes and tested by hasRawState.
     */
    public String rawState = "";
    public String firmwareVersion = "";
    public String hardwareVersion = "";
    public String serialNumber = "";
    public int timeoutSeconds = 60;
    public boolean encrypted = false;
    public String passphrase = "";
    public boolean fromCloud = false;
    public boolean promo = false;
    public double totalPrice;
    public static final Creator<Device2> CREATOR = new ScheduleCreator();
    /**
     * Defaults to 80; the search-reply constructor sets it to 9999 for remote devices.
     */
    public int port = 80;
    public String label;
    public long rowId = -1;
    public String alias;
    public int group;
    public String userName;
    public String password;
    public String protocol = "rf";

    public Device2() {
    }

    // device from a search reply
    public Device2(byte[] buf, boolean IsRemote) {
        this.remote = IsRemote;
        // Bytes 11 to 13 form a big-endian 24-bit number; masking undoes Java's sign extension of
        // each byte.
        int version2 = ((buf[11] << 16) & 0xFF0000);
        int version3 = ((buf[12] << 8) & 0xFF00);
        int version4 = (buf[13] & 0xFF) | version2 |
                version3;
        this.version = String.valueOf(version4);
        // Each of the first two digits becomes its own component. For example, bytes 0, 0, 123
        // give "123" and then "1.2.3". A single-digit value such as "5" is left as it is.
        if (this.version.length() > 1) {
            char c1 = this.version.charAt(0);
            char c2 = this.version.charAt(1);
            this.version = c1 + "." + c2 + "." + this.version.substring(2, this.version.length());
        }
        this.deviceType = (buf[14] & 0xFF);
        int ipA = (buf[15] & 0xFF);
        int ipB = (buf[16] & 0xFF);
        int ipC = (buf[17] & 0xFF);
        int ipD = (buf[18] & 0xFF);
        this.ip = ipA + "." + ipB + "." + ipC + "." + ipD;
        Log.d("search ip", this.ip);
        // Remote replies carry the MAC at bytes 36 to 41 and local ones at bytes 19 to 24. The
        // buffer must therefore hold at least 42 or 25 bytes, or indexing throws.
        if (this.remote) {
            this.port = Integer.parseInt("9999");
            this.mac = String.format("%02X", buf[36] & 0xFF) + ":" + String.format("%02X", buf[37] & 0xFF) + ":" + String.format("%02X", buf[38] & 0xFF) + ":" + String.format("%02X", buf[39] & 0xFF) + ":" + String.format("%02X", buf[40] & 0xFF) + ":" + String.format("%02X", buf[41] & 0xFF);
        } else {
            this.mac = String.format("%02X", buf[19] & 0xFF) + ":" + String.format("%02X", buf[20] & 0xFF) + ":" + String.format("%02X", buf[21] & 0xFF) + ":" + String.format("%02X", buf[22] & 0xFF) + ":" + String.format("%02X", buf[23] & 0xFF) + ":" + String.format("%02X", buf[24] & 0xFF);
        }
    }

    // from cloud
    public Device2(JSONObject device) throws JSONException {
        // "label" and "mac" are required; getString throws JSONException when either is absent.
        label = device.getString("label");
        if (label.equalsIgnoreCase("LABEL_NOT_SUPPORTED")) {
            label = "ELANRF";
        }
        mac = device.getString("mac");
        // A missing "connected" key counts as connected; otherwise any value above zero does.
        connected = !device.has("connected") || device.getInt("connected") > 0;
        visible = true;
        fromCloud = true;
    }

    /**
     * Returns true when the lengths differ or any position holds a different byte. Passing null
     * for either array throws.
     */
    public static boolean bytesDiffer(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) {return true;}
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) {
                return true;
            }
        }
        return false;
    }

    public static void applyConnectionUpdate(JSONObject jsonObj) throws JSONException {
        Device2 device = ElanDao.getByMac(jsonObj.getString("mac"), true);
        // An unknown MAC does nothing and sends no broadcast.
        if (device != null) {
            if (jsonObj.getString("action").equalsIgnoreCase("connected")) {
                device.connected = true;
            }
            // An action other than "connected" or "disconnected" leaves the flag unchanged, but
            // the device is still saved and the broadcast still goes out.
            if (jsonObj.getString("action").equalsIgnoreCase("disconnected")) {
                device.connected = false;
            }
            ElanDao.updateAvailability(device);
            Intent deviceUpdateIntent = new Intent("CLOUD_DEVICE_UPDATE_IS_AVAILABLE");
            Application.getInstance().sendBroadcast(deviceUpdateIntent);
        }
    }

    public byte[] toBytes() {
        // Each token must parse as a signed byte from -128 to 127. For example, "1 2 -3" gives {1,
        // 2, -3}. An empty rawState, or doubled spaces, produce empty tokens that throw
        // NumberFormatException.
        String[] dataStr = rawState.split(" ");
        byte[] res = new byte[dataStr.length];
        for (int i = 0; i < dataStr.length; i++) {
            res[i] = Byte.parseByte(dataStr[i]);
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Device2.class != o.getClass()) {
            return false;
        }
        Device2 device = (Device2) o;
        // Two devices with null MACs count as equal; this matches hashCode returning 0 for a null
        // MAC.
        if (mac != null ? !mac.equals(device.mac) : device.mac != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mac != null ? mac.hashCode() : 0;
    }

    @Override
    public String toString() {
        return label + "\n" + ip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Booleans are written as a single byte, 1 or 0. The Parcel constructor reads these values
        // in exactly this order, so a field added here must be read at the same position there.
        parcel.writeString(ip);
        parcel.writeString(mac);
        parcel.writeInt(port);
        parcel.writeString(version);
        parcel.writeString(description);
        parcel.writeInt(deviceType);
        parcel.writeString(label);
        parcel.writeLong(rowId);
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeString(alias);
        parcel.writeInt(group);
        parcel.writeString(userName);
        parcel.writeString(password);
        parcel.writeString(token);
        parcel.writeString(cloudId);
        parcel.writeString(region);
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(street);
        parcel.writeString(zip);
        parcel.writeString(locale);
        parcel.writeInt(retryCount);
        parcel.writeInt(pollInterval);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeString(protocol);
        parcel.writeByte((byte) (connected ? 1 : 0));
        parcel.writeByte((byte) (remote ? 1 : 0));
        parcel.writeLong(lastUpdate);
        parcel.writeString(rawState);
        parcel.writeString(firmwareVersion);
        parcel.writeString(hardwareVersion);
        parcel.writeString(serialNumber);
        parcel.writeInt(timeoutSeconds);
        parcel.writeByte((byte) (encrypted ? 1 : 0));
        parcel.writeString(passphrase);
    }

    @SuppressWarnings("all")
    public Device2(Parcel parcel) {
        ip = parcel.readString();
        mac = parcel.readString();
        port = parcel.readInt();
        version = parcel.readString();
        description = parcel.readString();
        deviceType = parcel.readInt();
        label = parcel.readString();
        rowId = parcel.readLong();
        visible = (parcel.readByte() != 0);
        alias = parcel.readString();
        group = parcel.readInt();
        userName = parcel.readString();
        password = parcel.readString();
        token = parcel.readString();
        cloudId = parcel.readString();
        region = parcel.readString();
        country = parcel.readString();
        city = parcel.readString();
        street = parcel.readString();
        zip = parcel.readString();
        locale = parcel.readString();
        retryCount = parcel.readInt();
        pollInterval = parcel.readInt();
        createdAt = parcel.readString();
        updatedAt = parcel.readString();
        protocol = parcel.readString();
        connected = (parcel.readByte() != 0);
        remote = (parcel.readByte() != 0);
        lastUpdate = parcel.readLong();
        rawState = parcel.readString();
        firmwareVersion = parcel.readString();
        hardwareVersion = parcel.readString();
        serialNumber = parcel.readString();
        timeoutSeconds = parcel.readInt();
        encrypted = parcel.readByte() != 0;
        passphrase = parcel.readString();
    }

    public boolean hasRawState() {
        // Returns false only for the exact eight-zero string; the default "" counts as having
        // state.
        return !rawState.equals("0 0 0 0 0 0 0 0");
    }

    public enum UpdateState {
        updated,
        saved,
        newest;

        UpdateState() {
        }
    }

    /**
     * Serializable record that pairs an id with a name and an UpdateState; id starts at -1 until
     * set.
     */
    public static class DeviceUpdate implements Serializable {
        public long id = -1;
        public UpdateState state;
        public String name;

        public UpdateState getState() {
            return state;
        }

        public void setState(UpdateState state) {
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
