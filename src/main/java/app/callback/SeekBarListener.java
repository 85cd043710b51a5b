/*
 * Single-method callback that is handed a VerticalSeekBar instance.
 */
package app.callback;

import cz.dratemex.ihcmarf.view.VerticalSeekBar;

public interface SeekBarListener {
    void onSeekBarBound(VerticalSeekBar seekBar);
}
