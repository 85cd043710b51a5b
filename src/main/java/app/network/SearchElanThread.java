/*
 * Thread that searches the local network for devices. It announces the start by local broadcast,
 * takes a Wi-Fi lock, binds a UDP socket and starts a BroadcastSender. It then receives replies in
 * a loop, decodes each one and passes matches to the search service as Device2 objects. The loop
 * ends only through an exception, such as the receive timeout, and that exit sends the end
 * broadcast. The socket, lock and broadcast address are all stored on the SearchService.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.device.Device2;
import app.util.CommonUtils;
import cz.dratemex.ihcmarf.network.SearchService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class SearchElanThread extends Thread {
    public final SearchService searchService;

    public SearchElanThread(SearchService searchThis) {
        searchService = searchThis;
    }

    @Override
    public void run() {
        try {
            Intent search_start = new Intent("elan_searched_start");
            LocalBroadcastManager.getInstance(searchService).sendBroadcast(search_start);

            WifiManager wm = (WifiManager) searchService.getSystemService(Context.WIFI_SERVICE);
            // The lock is kept on the service; this thread never releases it.
            SearchService.setWifiLock(searchService, wm.createWifiLock(searchService.getPackageName() + ".search_lock"));
            SearchService.getWifiLock(searchService).acquire();

            // Binds local port 61697 for the replies. A bind failure skips straight to the end
            // broadcast.
            SearchService.setSocket(searchService, new DatagramSocket(61697));
            // 30 * 1000 ms, so 30 seconds with no packet makes receive throw and end the search.
            SearchService.getSocket(searchService).setSoTimeout(30 * 1000);
            SearchService.getSocket(searchService).setBroadcast(true);
            // With no broadcast address, the thrown IOException ends the search before any sender
            // starts.
            if (SearchService.getBroadcastAddress(searchService, wm) == null) {
                throw new IOException();
            }
            (new BroadcastSender(SearchElanThread.this, wm)).start();
            while (true) {
                // A new 1024-byte buffer is made for each packet; a longer datagram is cut to 1024
                // bytes.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                SearchService.getSocket(searchService).receive(packet);
                // Only the received length is decoded, not the whole buffer.
                buffer = searchService.xorDecode(packet.getData(), packet.getLength());
                String data = CommonUtils.toHexString(buffer);
                Log.d("SearchElan received", data);
                // Packets that fail matchResponse are logged and skipped.
                if(SearchService.matchResponse(searchService, buffer)){
                    SearchService.sendResult(searchService, new Device2(buffer, SearchService.isRfpmMode(searchService)));
                }
                Log.e(getClass().toString(), "Received response");
            }
        } catch (Exception e) {
            // Every exit, including the normal timeout, sends elan_searched_end.
            e.printStackTrace();
            Log.e(SearchElanThread.class.toString(), "closed");
            Intent searchEnd = new Intent("elan_searched_end");
            LocalBroadcastManager.getInstance(searchService).sendBroadcast(searchEnd);
        }
    }
}
