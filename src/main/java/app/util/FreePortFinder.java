/*
 * Asks the system for a free TCP port by binding a server socket to port 0, saves that port in
 * Application.portLimit, then closes the socket.
 */
package app.util;

import cz.dratemex.ihcmarf.common.Application;

import java.io.IOException;
import java.net.ServerSocket;

public final class FreePortFinder implements Runnable {
    @Override
    public void run() {
        ServerSocket serverSocket = null;
        try {
            // Port 0 lets the system pick a free port
            serverSocket = new ServerSocket(0);
            serverSocket.setReuseAddress(true);
            // Skipped if binding fails, so portLimit then keeps its earlier value.
            Application.portLimit = serverSocket.getLocalPort();
        } catch (IOException e) {
        } finally {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
