/*
 * Keeps the openState text in step with a shutters SeekBar while it moves, showing 100 minus the
 * progress, so progress 30 reads "70 %". It only updates the text and sends nothing, and the
 * tracking callbacks are empty.
 */
package app.alarm.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

public class OpenStateSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ShuttersFragment shuttersFragment;

    public OpenStateSeekListener(ShuttersFragment shuttersFragment) {
        this.shuttersFragment = shuttersFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (shuttersFragment.E() != null) {
            final TextView tv = (TextView) shuttersFragment.E().findViewById(R.id.openState);
            tv.setText(String.format("%s %%", 100 - seekBar.getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
