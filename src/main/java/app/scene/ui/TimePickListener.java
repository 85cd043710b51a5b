/*
 * Listener that turns a picked hours/minutes/seconds value into total seconds and rounds it down
 * to the channel's step. It stores the result as a string in the ActionValue held in the picker's
 * tag.
 */
package app.scene.ui;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class TimePickListener implements NumberPicker.SecondsChangeListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final NumberPicker picker;

    public TimePickListener(SceneAddFragment.ActionListAdapter actionadapter, NumberPicker numberpicker) {
        adapter = actionadapter;
        picker = numberpicker;
    }

    @Override
    public void onSecondsChanged(int hours, int minutes, int seconds) {
        // Example: 0 h 2 min 7 s gives 127, and with stepInt 5 the code stores 127 - 127 % 5 = 125
        // as "125"; a stepInt of 0 throws ArithmeticException.
        int total = hours * 3600 + minutes * 60 + seconds;
        // round down to the property's step
        int rounded = total - total % ((SceneSettingsFragment.ActionValue) picker.getTag()).channel.stepInt;
        ((SceneSettingsFragment.ActionValue) picker.getTag()).value = String.valueOf(rounded);
    }
}
