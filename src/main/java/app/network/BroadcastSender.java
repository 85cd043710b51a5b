/*
 * Broadcasts an encoded discovery probe over UDP about once a second until the search service's
 * socket is closed. Each pass fetches the socket, probe and broadcast address from the searcher's
 * service, so the thread depends on that service's socket existing when it runs.
 */
package app.network;

import android.net.wifi.WifiManager;
import android.util.Log;

import cz.dratemex.ihcmarf.network.SearchService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class BroadcastSender extends Thread {

    public final SearchElanThread searcher;
    public final WifiManager wifiManager;


    public BroadcastSender(SearchElanThread searchElanThread, WifiManager wifiManager) {
        searcher = searchElanThread;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        // The loop checks only for a closed socket, so closing that socket is what ends the
        // thread.
        while (!SearchService.getSocket(searcher.searchService).isClosed()) {
            try {
                byte[] probe = SearchService.buildProbe(searcher.searchService);
                byte[] probeToSend = searcher.searchService.xorEncode(probe);
                InetAddress broadcastAddress = SearchService.getBroadcastAddress(searcher.searchService, wifiManager);
                SearchService.isRfpmMode(searcher.searchService);
                final DatagramPacket elanPacket = new DatagramPacket(
                        probeToSend,
                        probe.length,
                        broadcastAddress,
                        61696);
                Log.d(getClass().toString(), "Sending broadcast");
                SearchService.getSocket(searcher.searchService).send(elanPacket);
                // An interrupt during this sleep is caught and printed below, so it does not stop
                // the loop.
                Thread.sleep(1000);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
