/*
 * A UDP discovery service for devices on the local network. Each start command records whether
 * RFPM mode was requested and launches a SearchElanThread given this service. Through the static
 * bridge methods, that thread can use the service's socket and Wi-Fi lock, probe builder, response
 * filter, target address and result delivery. The XOR helpers encode and decode packets against
 * the shared key table, with the table offset carried in the last two bytes. The mode flag decides
 * both which device type a response must carry and which lookup labels each found device.
 * onDestroy releases the socket and lock handed in through the setters.
 */
package cz.dratemex.ihcmarf.network;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Service;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import app.device.Device2;
import app.network.SearchElanThread;
import app.database.ElanDao;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SearchService extends Service {

    // XOR key table of the discovery protocol (1024 entries), placeholder values
    static final int[] keyTable = new int[1024];
    /**
     * Assigned from outside through setSocket and closed in onDestroy; it stays null until then.
     */
    private DatagramSocket socket = null;
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Set per start command; it selects the accepted device type in checkResponse and the
     * save-state lookup in deliverResult.
     */
    boolean searchRfpm = false;

    public SearchService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Both resources are created elsewhere and may still be null if the service is destroyed
        // before the search set them, hence the checks.
        if(socket != null) {
            socket.close();
        }
        if(wifiLock != null) {
            wifiLock.release();
        }

        Log.e(SearchService.class.toString(), "finished");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            // A null intent leaves the mode from the previous start unchanged.
            searchRfpm = intent.hasExtra("SEARCH_RFPM");
        }

        // Each start command launches its own thread.
        new SearchElanThread(this).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * An 11-byte probe. It starts with the same four header bytes that checkResponse expects at
     * the start of a reply, and bytes 4 and 5 are random. (int)(Math.random()*255) yields 0–254,
     * so those bytes are never 0xff.
     */
    public byte[] createProbe() {
        return new byte[]{
                (byte) 0xff, (byte) 0xfa, (byte) 0xfa, (byte) 0xff,
                (byte)((int)(Math.random() * 255) & 0xff), (byte)((int)(Math.random() * 255) & 0xff),
                0x9, (byte) 0x80,
                0x2, 0x0, 0x0
        };
    }

    /**
     * Static bridges that let code holding the service reach its private state and helpers.
     */
    public static DatagramSocket getSocket(SearchService service) {
        return service.socket;
    }

    public static void setSocket(SearchService service, DatagramSocket socket) {
        service.socket = socket;
    }

    public static WifiManager.WifiLock getWifiLock(SearchService service) {
        return service.wifiLock;
    }

    public static void setWifiLock(SearchService service, WifiManager.WifiLock wifiLock) {
        service.wifiLock = wifiLock;
    }

    public static boolean isRfpmMode(SearchService service) {
        return service.searchRfpm;
    }

    public static byte[] buildProbe(SearchService service) {
        return service.createProbe();
    }

    public static boolean matchResponse(SearchService service, byte[] responseData) {
        return service.checkResponse(responseData);
    }

    public static InetAddress getBroadcastAddress(SearchService service, WifiManager wifiMgr) throws UnknownHostException {
        return service.computeBroadcastAddress(wifiMgr);
    }

    public static void sendResult(SearchService service, Device2 device) {
        service.deliverResult(device);
    }

    // response header FF FA FA FF, device type in bytes 9-10
    public boolean checkResponse(byte[] responseData) {
        // The reply needs at least 11 bytes. Masking byte 9 after the shift stops sign extension:
        // a 0x80 byte gives 0x8000, not a negative value. Outside RFPM mode, type 1 or 2 is
        // accepted (bytes 9–10 = 00 02 gives 2 and passes). In RFPM mode, only type 5 passes.
        if(!this.searchRfpm) {
            if (((responseData[0] & 0xff) == 0xff) &&
                    ((responseData[1] & 0xff) == 0xfa) &&
                    ((responseData[2] & 0xff) == 0xfa) &&
                    ((responseData[3] & 0xff) == 0xff) &&
                    (((responseData[9] << 8) & 0xff00) | (responseData[10] & 0xff)) == 0x1) {
                return true;
            }

            if (((responseData[0] & 0xff) == 0xff) &&
                    ((responseData[1] & 0xff) == 0xfa) &&
                    ((responseData[2] & 0xff) == 0xfa) &&
                    ((responseData[3] & 0xff) == 0xff) &&
                    (((responseData[9] << 8) & 0xff00) | (responseData[10] & 0xff)) == 0x2) {
                return true;
            }
        } else {
            if (((responseData[0] & 0xff) == 0xff) &&
                    ((responseData[1] & 0xff) == 0xfa) &&
                    ((responseData[2] & 0xff) == 0xfa) &&
                    ((responseData[3] & 0xff) == 0xff) &&
                    (((responseData[9] << 8) & 0xff00) | (responseData[10] & 0xff)) == 0x5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works in place and returns the same array. All bytes except the last two are XORed with
     * consecutive key-table entries, starting at a random offset. The last two bytes are
     * overwritten with that offset, not XORed.
     */
    public byte[] xorEncode(byte[] request) {
        // The offset lies in 0 to 1023−length, so i+random stays at most 1020 and never leaves the
        // table.
        int random = (int) (Math.random() * (keyTable.length - request.length));
        for (int i = 0; i < request.length - 2; i++) {
            request[i] ^= keyTable[i + random];
        }
        // Stores the offset big-endian; for example, offset 300 (0x012C) gives bytes 0x01 and
        // 0x2C.
        request[request.length - 2] = (byte) (random >> 8);
        request[request.length - 1] = (byte) (random & 0xff);

        return request;
    }

    public byte[] xorDecode(byte[] encodedData, int receivedPacketSize) {
        // Reads the big-endian offset from the last two received bytes, giving 0–65535.
        int xKey = ((encodedData[receivedPacketSize - 2] & 0xff) << 8 | (encodedData[receivedPacketSize - 1] & 0xff));
        for(int i = 0; i < receivedPacketSize; i++) {
            // An offset at or past the table end restarts at entry 0, and the same reset wraps the
            // index when it reaches 1024 mid-packet.
            if (xKey >= 1024 || xKey < 0) {
                xKey = 0;
            }

            // Every received byte is XORed, including the two offset bytes, so they no longer hold
            // the offset afterwards; the array is changed in place.
            encodedData[i] ^= keyTable[xKey];
            xKey++;
        }

        // Always returns 50 bytes: longer data is cut off and a shorter array is zero-padded by
        // copyOfRange.
        return Arrays.copyOfRange(encodedData, 0, 50);
    }

    public InetAddress computeBroadcastAddress(WifiManager wifiMgr) throws UnknownHostException {
        DhcpInfo dhcp = wifiMgr.getDhcpInfo();
        // Without DHCP information there is no address, and the caller gets null.
        if(dhcp == null) {
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
        }
        // A system property, when set, overrides the target and is resolved by name.
        if (System.getProperty("elan.search.address") != null) {
            return InetAddress.getByName(System.getProperty("elan.search.address"));
        }
        // the subnet broadcast is computed but the limited broadcast address is returned
        return InetAddress.getByAddress(new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255});
    }

    public void deliverResult(Device2 device) {
        // Found devices reach listeners as an "elan_searched" broadcast carrying the device and a
        // save state from ElanDao.
        Intent intent = new Intent("elan_searched");
        intent.putExtra("elan_data", device);
        // RFPM searches use the RFPM-specific lookup, matching the device type accepted in
        // checkResponse.
        if(this.searchRfpm) {
            intent.putExtra("elan_exists", ElanDao.resolveSaveStateRfpm(device));
        } else {
            intent.putExtra("elan_exists", ElanDao.resolveSaveState(device));
        }
        LocalBroadcastManager.a(this).a(intent);
    }
}
