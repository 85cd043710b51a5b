/*
 * Reads the device's current Wi-Fi IPv4 address as a packed int and turns it into dotted-quad
 * text. It then resolves that text to an InetAddress and stores it in Application.serverAddress,
 * and only logs a failure.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IpAddressResolver implements Runnable {
    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        try {
            // The Wi-Fi address is stored in little-endian byte order
            final InetAddress inetAddress = InetAddress.getByName(String.format("%d.%d.%d.%d",
                    ipAddress & 0xff, (ipAddress >> 8) & 0xff, (ipAddress >> 16) & 0xff, (ipAddress >> 24) & 0xff
            ));
            Application.serverAddress = inetAddress;
            Log.e("getIp", "Success");
        } catch (UnknownHostException e) {
            Log.e("getIp", "Failed");
        }
    }
}
