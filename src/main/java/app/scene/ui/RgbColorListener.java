/*
 * Colour-change listener that splits a picked colour into its red, green and blue components and
 * writes each into the matching channel value of an action group.
 */
package app.scene.ui;

import android.graphics.Color;

import app.device.DeviceChannel;

import cz.dratemex.ihcmarf.view.SceneRgbPicker;

public class RgbColorListener implements SceneRgbPicker.ColorChangeListener {
    public final SceneAddFragment.ActionListAdapter adapter;
    public final SceneSettingsFragment.ActionGroup colors;

    public RgbColorListener(SceneAddFragment.ActionListAdapter actionlistadapter, SceneSettingsFragment.ActionGroup actiongroup) {
        adapter = actionlistadapter;
        colors = actiongroup;
    }

    @Override
    public void onColorChanged(int i) {
        // Each value is matched by its channel action, and values whose action is not red, green
        // or blue are left untouched; alpha is dropped. Example: 0xFF3366CC sets red to 51, green
        // to 102 and blue to 204.
        for (SceneSettingsFragment.ActionValue actionvalue : colors.values) {
            DeviceChannel.ChannelAction action = actionvalue.channel.action;
            if (action == DeviceChannel.ChannelAction.blue) {
                actionvalue.value = Color.blue(i);
                continue;
            }
            if (action == DeviceChannel.ChannelAction.red) {
                actionvalue.value = Color.red(i);
                continue;
            }
            if (action == DeviceChannel.ChannelAction.green) {
                actionvalue.value = Color.green(i);
            }
        }
    }
}
