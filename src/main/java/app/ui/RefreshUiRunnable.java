/*
 * Runnable that TabletConnectedReceiver posts to the UI thread; its run body does nothing.
 */
package app.ui;

public class RefreshUiRunnable implements Runnable {
    public final TabletConnectedReceiver receiver;
    public RefreshUiRunnable(TabletConnectedReceiver r) {
        receiver = r;
    }
    @Override
    public void run() {
    }
}
