// Stand-in for the Hikvision SDK's JNA instance. No camera is reached: a login fails with -1 and the
// last error is NET_DVR_NETWORK_FAIL_CONNECT.
package com.hcnetsdk.jna;

public class HCNetSDKJNAInstance {
    private static final HCNetSDKByJNA INSTANCE = new HCNetSDKByJNA() {
        @Override
        public int NET_DVR_Login_V40(Object pLoginInfo, Object lpDeviceInfo) {
            return -1;
        }

        @Override
        public int NET_DVR_GetLastError() {
            return NET_DVR_NETWORK_FAIL_CONNECT;
        }
    };

    public static HCNetSDKByJNA getInstance() {
        return INSTANCE;
    }
}
