/*
 * Seek bar listener that maps a 0 to 100 progress onto the channel range, snaps it down to the
 * channel step, stores it as a string in the bar's tag, and shows the resulting percentage in the
 * label.
 */
package app.scene.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final TextView label;

    public SeekBarProgressListener(SceneAddFragment.ActionListAdapter actionlistadapter, TextView textview) {
        adapter = actionlistadapter;
        label = textview;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        SceneSettingsFragment.ActionValue tag = (SceneSettingsFragment.ActionValue) seekbar.getTag();
        if (tag != null) {
            // Example with min 0, max 100, step 5 and progress 37: round(100 * 0.37) = 37, snapped
            // to 37 - 37 % 5 = 35, stored as "35", shown as 35% and the bar moved to 35.
            double d = (double) Math.round((double) (tag.channel.maxInt - tag.channel.minInt) * ((double) seekbar.getProgress() / 100D));
            tag.value = String.valueOf(tag.channel.minInt + (int) (d - d % (tag.channel.stepInt)));
            d = Integer.valueOf("" + tag.value).intValue() - tag.channel.minInt;
            int j = (int) ((d / (double) (tag.channel.maxInt - tag.channel.minInt)) * 100D);
            label.setText(j + "%");
            seekbar.setProgress(j);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }
}
