// Stand-in for the Hikvision SDK's JNA binding. Its structures hold the login data the app fills in;
// with no native library behind them, getPointer() gives the structure itself.
package com.hcnetsdk.jna;

public interface HCNetSDKByJNA {
    int NET_DVR_NETWORK_FAIL_CONNECT = 7;

    int NET_DVR_Login_V40(Object pLoginInfo, Object lpDeviceInfo);

    int NET_DVR_GetLastError();

    class Structure {
        public Object getPointer() {
            return this;
        }

        public void write() {
        }

        public void read() {
        }
    }

    class NET_DVR_USER_LOGIN_INFO extends Structure {
        public byte[] sDeviceAddress = new byte[129];
        public short wPort;
        public byte[] sUserName = new byte[64];
        public byte[] sPassword = new byte[64];
    }

    class NET_DVR_DEVICEINFO_V30 extends Structure {
        public byte byStartChan;
        public byte byStartDChan;
    }

    class NET_DVR_DEVICEINFO_V40 extends Structure {
        public NET_DVR_DEVICEINFO_V30 struDeviceV30 = new NET_DVR_DEVICEINFO_V30();
    }
}
