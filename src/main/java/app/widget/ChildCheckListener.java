/*
 * Toggles a checked row in the settings list and writes its new state into the adapter's settings
 * lists. The kind picks a pair of lists, and the position indexes the first list, then carries on
 * into the second past the first one's end.
 */
package app.widget;

import android.view.View;
import android.widget.CheckedTextView;

import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;

public class ChildCheckListener implements View.OnClickListener{

    public final ActivityWidgetSettings.SettingsAdapter adapter;
    public final CheckedTextView checkedText;
    public final int kind;
    public final int position;

    public ChildCheckListener(ActivityWidgetSettings.SettingsAdapter adapter, CheckedTextView checkedText, int kind, int position) {
        this.adapter = adapter;
        this.checkedText = checkedText;
        this.kind = kind;
        this.position = position;
    }

    public void onClick(View view) {

        // The toggle runs first, so each branch below stores the new checked state.
        checkedText.setChecked(!checkedText.isChecked());

        switch (kind){
            // Any kind other than 1 lands here and updates the channel and device items.
            default:
                if(position < adapter.settings.channelItems.size()){
                    adapter.settings.channelItems.get(position).widgetUpdate = checkedText.isChecked();
                }else{
                    // Example: with 3 channel items, position 5 maps to device item index 2.
                    adapter.settings.deviceItems.get(position - adapter.settings.channelItems.size()).changed = checkedText.isChecked();

                }

                break;
            case 1:
                if(position < adapter.settings.zoneItems.size()){
                    adapter.settings.zoneItems.get(position).active = checkedText.isChecked();
                }else{
                    // Same offset rule: with 4 zone items, position 4 maps to scene item index 0.
                    adapter.settings.sceneItems.get(position - adapter.settings.zoneItems.size()).visible = checkedText.isChecked();
                }

                break;
        }

    }
}
