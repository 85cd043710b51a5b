/*
 * A Runnable whose run does nothing and which only keeps a reference to its HostFragment.
 */
package app.ui;

import app.dialog.HostFragment;

public class NoOpRunnable implements Runnable {
    public final HostFragment host;

    public NoOpRunnable(HostFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // no-op
    }
}
