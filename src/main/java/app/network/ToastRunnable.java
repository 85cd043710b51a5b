/*
 * Shows message as a short toast with the application context; duration 0 is Toast.LENGTH_SHORT.
 * Toast.show must run on a thread with a Looper, such as the main thread.
 */
package app.network;

import android.widget.Toast;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class ToastRunnable implements Runnable {

    public final BinaryUdpProtocol protocol;

    public final String message;

    public ToastRunnable(BinaryUdpProtocol protocol, String message) {
        this.protocol = protocol;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(Application.getInstance(), this.message, 0).show();
    }
}
