/*
 * When a VerticalSeekBar reports onSeekBarBound, writes the inverted progress as the shutters'
 * open percentage into the openState text and sends the same value through CloudRequestManager on
 * the device's openState channel. Progress 25, for example, shows "75 %" and sends 75.
 */
package app.alarm.ui;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.VerticalSeekBar;

import app.callback.SeekBarListener;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class VerticalSliderListener implements SeekBarListener {

    public final ShuttersFragment shuttersFragment;

    public VerticalSliderListener(ShuttersFragment shuttersFragment) {
        this.shuttersFragment = shuttersFragment;
    }

    @Override
    public void onSeekBarBound(VerticalSeekBar seekBar) {

        // The text update is skipped when shuttersFragment.E() returns null, but the command below
        // is sent either way.
        if (shuttersFragment.E() != null) {
            final TextView tv = (TextView) shuttersFragment.E()
                    .findViewById(R.id.openState);
            tv.setText(String.format("%s %%", 100 - seekBar.getProgress()));
        }

        // send the new open state of the shutters

        CloudRequestManager.INSTANCE.sendDeviceActionSilent(shuttersFragment.device
                        .deviceNumber,
                new DeviceChannel[]{shuttersFragment.device
                        .findActionByKey(DeviceChannel.ChannelAction.openState)},
                100 - seekBar.getProgress());

    }
}
