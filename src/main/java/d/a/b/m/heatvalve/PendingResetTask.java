/*
 * Runs once after the dialog's 1.5 s delay, clearing the pending flag and re-enabling the
 * temperature dial that was locked on release.
 */
package d.a.b.m.heatvalve;

public class PendingResetTask implements Runnable {

    public final HeatValveDialog fragment;

    public PendingResetTask(HeatValveDialog heatValveDialog) {
        fragment = heatValveDialog;
    }

    @Override
    public void run() {
        HeatValveDialog.setPending(fragment, false);
        HeatValveDialog.getTempSeekBar(fragment).setSeekEnabled(!HeatValveDialog.isPending(fragment), false);
    }
}
